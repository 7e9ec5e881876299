package com.brivazo.im.log;

/**
 * One line of the packet codec's debug log: field number, field name and value.
 */
public class PacketLogEntity {
    private static final PacketLogEntity INSTANCE = new PacketLogEntity();

    private int id;
    private String name;
    private String value;

    public static PacketLogEntity getInstance() {
        return INSTANCE;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
