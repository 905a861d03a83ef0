/*
 * JAXB body of the license check: a validity flag and the HTML to show when the license is not
 * valid. Both fields are public and final, and a constructor sets them once.
 */
package com.privedex.ssc.rest;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class LicenseModel {

    /**
     * Private no-argument constructor for JAXB. It defaults to not valid with empty HTML.
     */
    private LicenseModel() {
        valid = false;
        html = "";
    }

    public LicenseModel(boolean valid, String html) {
        this.valid = valid;
        this.html = html;
    }
    @XmlElement
    public final boolean valid;

    @XmlElement
    public final String html;
}
