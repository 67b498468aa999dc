/*
 * Holds a page parameter's attributes and copies them to and from attributes of a DOM element.
 * appendToXmlElement writes a Boolean only when it is non-null and a string only when it is
 * non-null and non-empty, so unset fields leave no attribute. loadFromXML reads all eight
 * attributes back, turning absent ones into defaults rather than nulls.
 */
package quararix.decisionpanel.parameter;

import org.w3c.dom.Element;

import quararix.decisionpanel.portal.IPageParam;

public class PageParam implements IPageParam {

    private String id;
    private String name;
    /**
     * Boolean objects so that null can mean unset and be left out of the XML.
     */
    private Boolean hidden;
    private String type;
    private Boolean public2;
    private String alias;
    private String dashletId;
    private String publicParamId;

    /**
     * Only sets attributes; ones already on the element are kept, and those with the same name are
     * overwritten.
     */
    public void appendToXmlElement(Element xmlElement) {
        if (null != hidden) {
            xmlElement.setAttribute("hidden", hidden.toString());
        }
        if (null != public2) {
            xmlElement.setAttribute("public2", public2.toString());
        }
        if (null != type && !type.equals("")) {
            xmlElement.setAttribute("type", type);
        }
        if (null != name && !name.equals("")) {
            xmlElement.setAttribute("name", name);
        }
        if (null != id && !id.equals("")) {
            xmlElement.setAttribute("id", id);
        }
        if (null != alias && !alias.equals("")) {
            xmlElement.setAttribute("alias", alias);
        }
        if (null != dashletId && !dashletId.equals("")) {
            xmlElement.setAttribute("dashletId", dashletId);
        }
        if (null != publicParamId && !publicParamId.equals("")) {
            xmlElement.setAttribute("publicParamId", publicParamId);
        }
    }

    public void loadFromXML(Element xmlElement) {
        // DOM getAttribute returns an empty string for a missing attribute, so
        // Boolean.parseBoolean yields false and the string fields become "" instead of null. A
        // hidden of null written as no attribute therefore loads back as false, while a null type
        // comes back as "", which is again skipped on the next write.
        hidden = Boolean.parseBoolean(xmlElement.getAttribute("hidden"));
        public2 = Boolean.parseBoolean(xmlElement.getAttribute("public2"));
        type = xmlElement.getAttribute("type");
        name = xmlElement.getAttribute("name");
        id = xmlElement.getAttribute("id");
        alias = xmlElement.getAttribute("alias");
        dashletId = xmlElement.getAttribute("dashletId");
        publicParamId = xmlElement.getAttribute("publicParamId");
    }

    public Boolean getHidden() {
        return hidden;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getPublic2() {
        return public2;
    }

    public void setPublic2(Boolean public2) {
        this.public2 = public2;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

	public String getDashletId() {
		return dashletId;
	}

	public void setDashletId(String dashletId) {
		this.dashletId = dashletId;
	}

	public String getPublicParamId() {
		return publicParamId;
	}

	public void setPublicParamId(String publicParamId) {
		this.publicParamId = publicParamId;
	}
}
