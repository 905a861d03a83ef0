package com.privedex.ssc.utils;

import com.atlassian.jira.issue.fields.NavigableField;
import com.atlassian.jira.issue.fields.layout.column.ColumnLayoutException;
import com.atlassian.jira.issue.fields.layout.column.ColumnLayoutItem;
import com.atlassian.jira.issue.fields.layout.column.ColumnLayoutStorageException;
import com.privedex.ssc.columnlayout.RiskColumnLayoutItemImpl;
import com.privedex.ssc.comparators.NavigableFieldComparator;
import com.privedex.ssc.db.PropertyReader;
import com.privedex.ssc.exceptions.MessageException;
import com.privedex.ssc.springbase.ClassManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * ColumnLayout helper methods.
 */
public class ColumnLayoutHelper {
    /**
     * Selector values for column layout mode: 0 is USE_COLUMN_LAYOUT_DEFAULT and 1 is
     * USE_COLUMN_ADD_ON.
     */
    public static final int USE_COLUMN_LAYOUT_DEFAULT = 0, USE_COLUMN_ADD_ON = 1;

    /**
     * Return a set of NavigableFields found in Jira
     *
     * @return navigableFields
     */
    public Set<NavigableField> getNavigableFields() {
        // The comparator decides both the order and the uniqueness, so fields it rates equal are
        // kept only once.
        Set<NavigableField> set = new TreeSet<NavigableField>(new NavigableFieldComparator());
        set.addAll(ClassManager.getFieldManager().getNavigableFields());
        return set;
    }

    /**
     * Return the list of field IDs stored for a column preset.
     *
     * @param key                   col_key
     * @return field IDs, or null if none are stored
     * @throws MessageException error
     */
    public List<String> getColumnOrderIDs(String key) throws MessageException {
        // Null means no preset is stored under this key, and getColumnOrderIDs(String, boolean)
        // then falls back to the default layout.
        String ids = ClassManager.getPropertyReader().getProperty("searchrequest.presetcolumns.fields.", key);
        if (ids == null)
            return null;
        return PropertyReader.getListFromString(ids);
    }

    /**
     * Return a list of ColumnLayoutItem as
     * one selected by the addon, or one as globally configured.
     *
     * @param fieldStringIDList      field IDs
     * @param respectFieldPermission field permission
     * @return column layout items
     * @throws MessageException error
     */
    public List<ColumnLayoutItem> getColumnLayoutItems(List<String> fieldStringIDList, boolean respectFieldPermission) throws MessageException {
        List<ColumnLayoutItem> items = new ArrayList<ColumnLayoutItem>();
        if (fieldStringIDList != null && !fieldStringIDList.isEmpty()) {
            int position = 0;
            for (String id : fieldStringIDList) {
                try {
                    NavigableField field = ClassManager.getFieldManager().getNavigableField(id);
                    // When the direct lookup gives null, a linear scan matches the ID against
                    // every navigable field.
                    if (field == null)
                        for (NavigableField f : ClassManager.getFieldManager().getNavigableFields()) {
                            if (f.getId().equals(id)) {
                                field = f;
                                break;
                            }
                        }
                    if (field != null) {
                        // Hidden fields are skipped before position is incremented, so they take
                        // no slot.
                        if (respectFieldPermission && ClassManager.getFieldManager().isFieldHidden(ClassManager.getAuthenticationContext().getLoggedInUser(), field)) {
                            continue;
                        }
                        items.add(new RiskColumnLayoutItemImpl(field, position++));
                    }
                } catch (Exception e) {
                    // ignore errors
                }
            }
        }
        if (items.isEmpty()) {
            try {
                // With permissions, only the default columns visible to the logged-in user are
                // returned.
                if (respectFieldPermission)
                    return ClassManager.getColumnLayoutManager().getDefaultColumnLayout().getAllVisibleColumnLayoutItems(ClassManager.getAuthenticationContext().getLoggedInUser());
                return ClassManager.getColumnLayoutManager().getDefaultColumnLayout().getColumnLayoutItems();
            } catch (ColumnLayoutException e) {
                throw new MessageException(e.getMessage());
            } catch (ColumnLayoutStorageException e) {
                throw new MessageException(e.getMessage());
            }
        } else {
            return items;
        }
    }


    /**
     * Return the field IDs of the default column layout
     *
     * @return field IDs
     * @throws MessageException
     */
    public List<String> getDefaultFieldIds() throws MessageException {
        // An empty list forces the default-layout branch, and false includes hidden columns too.
        List<ColumnLayoutItem> list = getColumnLayoutItems(new ArrayList<String>(), false);
        List<String> ids = new ArrayList<String>();
        for (ColumnLayoutItem item : list) {
            ids.add(item.getNavigableField().getId());
        }
        return ids;
    }

    /**
     * Return a list of ColumnLayoutItem as
     * one selected by the addon, or one as globally configured.
     *
     * @param respectFieldPermission respect field permissions
     * @param key                         col_key
     * @return column layout items
     * @throws MessageException error
     */
    public List<ColumnLayoutItem> getColumnLayoutItems(String key, boolean respectFieldPermission) throws MessageException {
        // A null ID list, meaning no stored preset, yields the default layout.
        return getColumnLayoutItems(getColumnOrderIDs(key), respectFieldPermission);
    }

    /**
     * Field permissions are respected by default.
     */
    public List<ColumnLayoutItem> getColumnLayoutItems(String key) throws MessageException {
        return getColumnLayoutItems(key, true);
    }
}
