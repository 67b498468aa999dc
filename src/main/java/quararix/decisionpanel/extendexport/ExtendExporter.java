package quararix.decisionpanel.extendexport;

/**
 * An export format that another module adds to the decision panel through registerExporter.
 */
public interface ExtendExporter {
}
