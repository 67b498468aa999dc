package quararix;

/**
 * Stand-in for the host's JSP support class: the resource locator that the module reads.
 */
public class GbkJsp {

	public static WebResourceLocator resourceLocator = new WebResourceLocator();
}
