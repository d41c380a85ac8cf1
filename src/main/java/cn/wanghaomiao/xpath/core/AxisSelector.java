package cn.wanghaomiao.xpath.core;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Describe: Selects the corresponding option according to the Axis in the XPath expression.
 * <p/>
 */
public class AxisSelector {


    /**
     * The selected element itself
     *
     * @param e
     * @return
     */
    public Elements self(Element e) {
        return new Elements(e);
    }

    /**
     * Parent of the current node
     *
     * @param e
     * @return
     */
    public Elements parent(Element e) {
        return new Elements(e.parent());
    }

    /**
     * Child of the current node
     *
     * @param e
     * @return
     */
    public Elements child(Element e) {
        return e.children();
    }

    /**
     * Ancestors of the current node
     *
     * @param e
     * @return
     */
    public Elements ancestor(Element e) {
        // jsoup returns ancestors nearest first, ending at the outermost one.
        return e.parents();
    }

    /**
     * Ancestor elements of the current node and the current node itself
     *
     * @param e
     * @return
     */
    public Elements ancestorOrSelf(Element e) {
        Elements rs = e.parents();
        // e is appended after the outermost ancestor, so the result is not in document order.
        rs.add(e);
        return rs;
    }

    /**
     * Descendant elements of the current node
     *
     * @param e
     * @return
     */
    public Elements descendant(Element e) {
        // jsoup's getAllElements() includes e itself as the first entry, followed by every
        // descendant in document order; deselect takes e off the list and leaves the document.
        Elements rs = e.getAllElements();
        rs.deselect(0);
        return rs;
    }

    /**
     * Descendant elements (and the current node itself) of the current node
     *
     * @param e
     * @return
     */
    public Elements descendantOrSelf(Element e) {

        // getAllElements() already holds e, as its first entry
        return e.getAllElements();
    }

    /**
     * Selects all the same-level nodes that precede the current node
     *
     * @param e
     * @return
     */
    public Elements precedingSibling(Element e) {
        // Walks backwards from e, so the nearest sibling comes first and the result is in reverse
        // document order; text nodes are skipped.
        Elements rs = new Elements();
        Element tmp = e.previousElementSibling();
        while (tmp != null) {
            rs.add(tmp);
            tmp = tmp.previousElementSibling();
        }
        return rs;
    }

    /**
     * Selects the same-level node directly preceding the current node
     *
     * @param e
     * @return
     */
    public Elements precedingSiblingOne(Element e) {
        Elements rs = new Elements();
        // Returns an empty Elements, never null, when e is the first element child.
        if (e.previousElementSibling() != null) {
            rs.add(e.previousElementSibling());
        }
        return rs;
    }

    /**
     * Selects all siblings following the current node
     *
     * @param e
     * @return
     */
    public Elements followingSibling(Element e) {
        Elements rs = new Elements();
        // Nearest sibling first, which matches document order; text nodes are skipped.
        Element tmp = e.nextElementSibling();
        while (tmp != null) {
            rs.add(tmp);
            tmp = tmp.nextElementSibling();
        }
        return rs;
    }

    /**
     * Selects the sibling directly following the current node
     *
     * @param e
     * @return
     */
    public Elements followingSiblingOne(Element e) {
        Elements rs = new Elements();
        if (e.nextElementSibling() != null) {
            rs.add(e.nextElementSibling());
        }
        return rs;
    }

    /**
     * Sibling elements of the current node
     */
    public Elements sibling(Element e) {
        // Excludes e itself.
        return e.siblingElements();
    }

}
