package com.belvero.spades.sdk;

/**
 * A sensor to register with the SPADES server: its id (serial number), type and name.
 */
public class SpadesSensor
{
    private String id;
    private String type;
    private String name;

    public SpadesSensor(String id, String type, String name)
    {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    public String getId()
    {
        return id;
    }

    public String getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }
}
