/*
 * An XML string is parsed with XmlPullParser into a tree of Element nodes that can then be
 * searched. parse tracks the current node plus a list used as a stack of ancestors. A start tag
 * adds a child and pushes the current node, an end tag pops back, and each text event becomes a
 * childless Element whose key is the text. getValue and search read that tree, so a tag's value is
 * the key of its first child.
 */
package com.quarotia.billing.helper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParser {
  
  /**
   * Returns the root element, or null when the input has no start tag; parser errors propagate as
   * exceptions.
   */
  public Element parse(String data) throws Exception{

    int eventType;
    String tagname;
    Element root = null;
    Element node = null;
    List<Element> parent = null;

    // XmlPullParser 생성
    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    factory.setNamespaceAware(true);
    XmlPullParser parser = factory.newPullParser();
    parser.setInput(new StringReader(data));

    eventType = parser.getEventType();
    while (eventType != XmlPullParser.END_DOCUMENT) {
      switch (eventType) {
        case XmlPullParser.START_TAG:
          tagname = parser.getName();
            // The first start tag becomes the root and starts an empty ancestor stack; each later
            // start tag is attached under node, which then moves down to it.
            if (root == null) {
                //root가 null인경우 최초의 root를 지정한다.
                root = new Element(tagname);
                node = root;
                parent = new ArrayList<Element>();
            } else {
                //root가 아닌경우 노드를 만들어 추가한다.
                Element elem = new Element(tagname);
                node.addItem(elem);
                parent.add(node);

                node = elem;
            }
          break;
        // Text, including whitespace between tags, is stored as a child whose key is the text, so
        // whitespace can become a tag's first item.
        case XmlPullParser.TEXT:
          String val = parser.getText();
          node.addItem(new Element(val));
          break;
        case XmlPullParser.END_TAG:
          // At the root's end tag the stack is empty, so node stays on the root.
          int size = parent.size() - 1;
          if (size >= 0) {
              node = parent.get(size);
              parent.remove(size);
          }
      }
      eventType = parser.next();
    }
    return root;
  }

  /**
   * root, element 통합 컨테이너
   *
   */
  public class Element {
    private String key;
    private List<Element> items;

    /**
     * 본인을 root 기준으로 검색 결과를 리턴한다.
     * @param key
     * @return
     */
    public Element search(String key) {
        // Depth-first, preorder, case-insensitive match on key; text nodes are searched too,
        // because their key is the text.
        if (this.key.equalsIgnoreCase(key)) {
            return this;
        }
        Iterator<Element> iter = items.iterator();
        while (iter.hasNext()) {
            Element elem = iter.next();
            Element item = elem.search(key);
            if (item != null) {
                return item;
            }
        }
        return null;
    }
    
    /**
     * key를 리턴한다.
     * @return
     */
    public String getKey() {
        return this.key;
    }

    /**
     * Item의 갯수를 조회한다
     * @return
     */
    public int getItemSize() {
        return items.size();
    }
    
    /**
     * Returns the list the tree itself uses, so changes made through it alter the tree.
     */
    public List<Element> getItemList() {
    	return items;
    }

    /**
     * text 형식의 item의 value를 리턴한다.
     * @return
     */
    public String getValue() {
        // Returns the first child's key: the text when the element starts with text, a tag name
        // when it starts with a child element, and null when it has no children.
        if (items.size() == 0)
            return null;
        return items.get(0).key;
    }
    
    /**
     * item을 추가한다
     * @param i
     */
    public void addItem(Element i) {
        items.add(i);
    }

    /**
     * Constructor
     * @param key
     */
    public Element(String key) {
        this.key = key;
        this.items = new ArrayList<Element>();
    }
  }
}
