/*
 * A named, stored list of field ids kept in the property reader in three parts. The key list
 * property holds every preset key. Per-key properties hold the name under "searchrequest.name."
 * and the comma-joined field ids under "searchrequest.presetcolumns.fields.". Fields and their
 * display names load lazily and are cached in the instance. store and remove update all three
 * parts and then persist once. Presets sort by name, ignoring case.
 */
package com.privedex.ssc.rest;

import com.atlassian.jira.issue.fields.layout.column.ColumnLayoutItem;
import com.atlassian.jira.util.Named;
import com.privedex.ssc.db.PropertyReader;
import com.privedex.ssc.exceptions.MessageException;
import com.privedex.ssc.springbase.ClassManager;
import com.privedex.ssc.utils.ColumnLayoutHelper;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Preset used in the SearchRequest plugin. Allows user to store a fields collection and use it in any JQL search
 * in the whole system (if the user has sufficient rights)
 */

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Preset implements Comparable<Preset>, Named {

    /**
     * Keys come from the current millisecond, so two presets created in the same millisecond get
     * the same key.
     */
    public static String createNewKey() {
        return "preset_" + System.currentTimeMillis();
    }

    public static boolean exists(String key) {
        // A null key is reported as missing without reading the properties.
        if (key == null) return false;
        // Only a whole key of the list counts; a missing keys property gives an empty list.
        return PropertyReader.getListFromString(ClassManager.getPropertyReader().getProperty("searchrequest.presetcolumns.keys")).contains(key);
    }

    @XmlElement
    private List<String> fields;

    @XmlElement
    private List<String> fieldNames;
    @XmlElement
    private final String key;
    @XmlElement
    private final String label;
    @XmlElement
    private final String name;
    @XmlElement
    private final String value;

    /**
     * Private no-argument constructor for JAXB. It leaves every final field null.
     */
    private Preset() {
        key = null;
        value = null;
        name = null;
        label = null;
    }

    /**
     * A null key gets an empty value. getName runs while the name field is still null, so it reads
     * the stored name for the key, and the label copies it.
     */
    public Preset(String key) {
        this.key = key;
        if (key == null) {
            value = "";
        } else {
            value = key;
        }
        name = getName();
        label = name;

    }

    /**
     * Builds a preset entirely from the arguments, with no storage reads.
     */
    public Preset(String key, String name, List<String> fields) {
        this.key = key;
        this.value = key;
        this.name = name;
        this.label = name;
        this.fields = fields;
    }

    @Override
    public int compareTo(Preset preset) {
        // Compares names ignoring case. getName never returns null, so only a null argument can
        // throw here.
        return getName().compareToIgnoreCase(preset.getName());
    }

    public boolean exists() {
        return exists(getKey());
    }

    /**
     * The first call for a non-null key loads and caches the stored list. A null key gets a fresh
     * empty list each time, and nothing is cached.
     */
    public List<String> getFields() {
        if (fields != null) return fields;
        if (key != null) {
            fields = PropertyReader.getListFromString(ClassManager.getPropertyReader().getProperty("searchrequest.presetcolumns.fields.", key));
        } else {
            return new ArrayList<String>();
        }
        return fields;
    }

    /**
     * The display names are built once from getFields through the layout helper and kept. A later
     * setFields does not rebuild them.
     */
    public List<String> getFieldNames(ColumnLayoutHelper columnLayoutHelper) throws MessageException {
        if (fieldNames != null) return fieldNames;
        List<ColumnLayoutItem> items = columnLayoutHelper.getColumnLayoutItems(getFields(), false);
        fieldNames = new ArrayList<String>();
        for (ColumnLayoutItem item : items) {
            fieldNames.add(item.getNavigableField().getName());
        }
        return fieldNames;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String getName() {
        if (name != null) return name;
        if (getKey() == null) {
            return "";
        } else {
            // Prefixing "" makes a missing stored name read as the text "null".
            return "" + ClassManager.getPropertyReader().getProperty("searchrequest.name.", getKey());
        }
    }

    public String getValue() {
        return value;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }

    /**
     * Writes the name and adds the key to the key list only if it is absent, so storing again
     * never duplicates it. It then writes the fields and persists every change with one store
     * call.
     */
    public void store() throws MessageException {
        PropertyReader p = ClassManager.getPropertyReader();
        p.update("searchrequest.name.", key, name);

        List<String> keys = PropertyReader.getListFromString(p.getProperty("searchrequest.presetcolumns.keys"));
        if (!keys.contains(key)) {
            keys.add(key);
            String keysStr = PropertyReader.getStringFromList(keys);
            p.update("searchrequest.presetcolumns.keys", keysStr);
        }

        String fieldsStr = getFields() != null ? PropertyReader.getStringFromList(getFields()) : "";
        p.update("searchrequest.presetcolumns.fields.", key, fieldsStr);

        p.store();
    }

    /**
     * Mirrors store: clears the name, drops the key from the list if present, clears the fields,
     * then persists.
     */
    public void remove() throws MessageException {
        PropertyReader p = ClassManager.getPropertyReader();
        p.remove("searchrequest.name.", key);

        List<String> keys = PropertyReader.getListFromString(p.getProperty("searchrequest.presetcolumns.keys"));
        if (keys.contains(key)) {
            keys.remove(key);
            String keysStr = PropertyReader.getStringFromList(keys);
            p.update("searchrequest.presetcolumns.keys", keysStr);
        }

        p.remove("searchrequest.presetcolumns.fields.", key);

        p.store();
    }

    @Override
    public String toString() {
        // A null key prints as "null".
        return ""+getKey();
    }
}
