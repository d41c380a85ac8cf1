/*
 * Checks that AxisSelector's descendant axis lists every element under a div in document order,
 * without the div itself.
 */
package cn.wanghaomiao.xpath.core;

import static org.junit.Assert.assertEquals;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Test;

import java.util.stream.Collectors;

public class AxisSelectorTest {

	@Test
	public void theDescendantAxisHoldsTheDescendantsAloneAndLeavesTheDocument() {
		Element div = Jsoup.parse("<div id=a><p><b>x</b></p><i>y</i></div>").getElementById("a");
		assertEquals("[p, b, i]", new AxisSelector().descendant(div).stream().map(Element::tagName).collect(Collectors.toList()).toString());
		// The div still has its two children, p and i, so collecting the descendants detached none
		// of them.
		assertEquals(2, div.childrenSize());
	}
}
