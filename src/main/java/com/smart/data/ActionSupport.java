/*
 * Lists the actions an entity can support, each with its own uppercase name, and turns a name back
 * into a constant without regard to case.
 */
package com.smart.data;

public enum ActionSupport {
    READ("READ"),
    UPDATE("UPDATE"),
    DELETE("DELETE"),
    CREATE("CREATE"),
    FLAG("FLAG"),
    LINK("LINK"),
    IMPORT("IMPORT"),
    SHARE("SHARE"),
    USE("USE");

    private String name;

    private ActionSupport(String name) {
        this.name = name;
    }

    /**
     * Compares against each constant's name ignoring case, so find("share") returns SHARE; null or
     * unmatched input returns null.
     */
    public static ActionSupport find(String name) {
        if (name != null) {
            for (ActionSupport action : ActionSupport.values()) {
                if (action.name.equalsIgnoreCase(name)) {
                    return action;
                }
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }
}
