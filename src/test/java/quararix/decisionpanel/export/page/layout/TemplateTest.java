/*
 * Checks that a template starting with a slot replaces each of its two slots exactly once.
 */
package quararix.decisionpanel.export.page.layout;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

/** The templates that the page exports fill. */
public class TemplateTest {

	@Test
	public void aTemplateThatBeginsWithASlotFillsEachSlotOnce() {
		assertEquals("X<b>Y</b>", new Template("${a}<b>${b}</b>").compile(Map.of("${a}", "X", "${b}", "Y")));
	}
}
