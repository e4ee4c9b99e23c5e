package com.zenberen.wageplus.data;

public class DriveEntry
{
    private String id;
    private String name;
    private String path;

    public void clear()
    {
        // After clear all three fields are "", never null.
        id = name = path = "";
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getPath()
    {
        if (path == null) {
			return "";
		}
        return path;
    }

    public void set(int i, String nm, String pth)
    {
        clear();

        // The int is stored as its decimal string, so set(3, ...) gives id "3".
        id = String.valueOf(i);
        name = nm;
        path = pth;
    }

}
