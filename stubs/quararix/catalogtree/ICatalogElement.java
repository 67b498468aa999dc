package quararix.catalogtree;

/**
 * Stand-in for the host's catalog tree node.
 */
public interface ICatalogElement {

	String getId();

	String getName();

	String getAlias();

	String getType();

	String getExtended();

	boolean isShowOnPC();

	boolean isShowOnPad();

	boolean isShowOnPhone();
}
