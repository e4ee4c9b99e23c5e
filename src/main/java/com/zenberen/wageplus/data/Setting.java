/*
 * Holds one setting row as id, name and value strings. set empties the fields through clear and
 * then fills them. getValue turns a null value into "".
 */
package com.zenberen.wageplus.data;

public class Setting
{
    /**
     * All three fields stay null until clear or set runs. Only getValue guards against that.
     */
    private String id;
    private String name;
    private String value;

    public void clear()
    {
        // After clear all three fields are "", never null.
        id = name = value = "";
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        if (value == null) {
			return "";
		}
        return value;
    }

    public void set(int sid, String nm, String val)
    {
        clear();

        // The int is stored as its decimal string, so set(3, ...) gives id "3".
        id = String.valueOf(sid);
        name = nm;
        // val is stored as given, so a null value still reads back as "" through getValue.
        value = val;
    }

}
