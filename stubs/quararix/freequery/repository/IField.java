package quararix.freequery.repository;

/**
 * Stand-in for the host's marker type of a query field.
 */
public interface IField {
}
