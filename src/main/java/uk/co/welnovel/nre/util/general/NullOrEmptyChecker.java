package uk.co.welnovel.nre.util.general;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Every helper here treats null as empty.
 */
public class NullOrEmptyChecker {

    private static final String BLANK = "";

    private static final int ZERO = 0;

    private static final String SPACES = " ";

    private NullOrEmptyChecker() {

    }

    /**
     * Null and size 0 both count as empty.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.size() == ZERO;
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.size() == ZERO;
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    /**
     * A varargs method to check whether at least one input param is null or not
     *
     * @param objs
     * @return
     */
    public static boolean hasAtleastOneNull(Object... objs) {
        // Zero arguments give false; a null array gives true.
        if (objs != null) {
            for (Object object : objs) {
                if (isNull(object)) {
                    return true;
                }
            }
            return false; // All objects in the list are Not-Null
        }
        return true; // If the list itself is null then it has one or more Null objects
    }

    /**
     * Following is an example as to how allNull works
     *
     * <code>
     *     allNull(new Object(), new Object(), new Object(), new Object()) will return false
     *     allNull(new Object(), new Object(), null, new Object()) will return false
     *     allNull(null, null, null, null) will return true
     * 	   allNull(...x, y, null) will return false
     *     allNull(...null, null, null) will return true
     * 	   allNull() will return true
     *     allNull(null) will return true
     *     allNull(...null) will return true
     * </code>
     *
     * @return true - if all sent in Object instances are null.
     */
    public static boolean allNull(Object... objs) {
        if (objs != null) {
            for (Object object : objs) {
                if (isNotNull(object)) {
                    return false; // One of the objects in the list is Not-Null
                }
            }
            return true; // All objects in the list are Null
        }
        return true; // If the list itself is null then all Objects are null, so return true
    }

    /**
     * Following is an example as to how allNotNull works
     *
     * <code>
     * allNotNull(new Object(), new Object(), new Object(), new Object()) will return true
     * allNotNull(new Object(), new Object(), null, new Object()) will return false
     * allNotNull(null, null, null, null) will return false
     * allNotNull(...x, y, null) will return false
     *  allNotNull(...null, null, null) will return false
     * allNotNull() will return true
     * allNotNull(null) will return false
     * allNotNull(...null) will return false
     *
     * </code>
     *
     * @return true - if all sent in Object instances are not null.
     *
     */
    public static boolean allNotNull(Object... objs) {
        if (objs != null) {
            for (Object object : objs) {
                if (isNull(object)) {
                    return false; // One of the objects in the list is Null
                }
            }
            return true; // All objects in the list are Not-Null
        }
        return false; // If the list itself is null then all Objects are null, so return false
    }

    /**
     * Checks whether the input objects array is null, empty or contains at least one null object
     *
     * @param objs
     * @return
     */
    public static boolean isEmpty(Object[] objs) {
        // Stricter than the collection check: any null element also counts as empty, e.g. {"a",
        // null} gives true.
        if (ArrayUtils.isEmpty(objs)) {
            return true;
        } else {
            for (Object object : objs) {
                if (isNull(object)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True for null and "", but false for " ".
     */
    public static boolean isEmpty(String msg) {
        return StringUtils.isEmpty(msg);
    }

    public static boolean isNotEmpty(String msg) {
        return StringUtils.isNotEmpty(msg);
    }

    /**
     * Only the plain space character is stripped. "   " gives true, but "\t" or "\n" give false.
     */
    public static boolean isEmptyOrHasSpacesOnly(String msg) {
        boolean toRet = StringUtils.isEmpty(msg);
        if (!toRet) {
            msg = msg.replaceAll(SPACES, BLANK);
            toRet = StringUtils.isEmpty(msg);
        }
        return toRet;
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    public static boolean isNull(Object object) {
        return object == null;
    }
}
