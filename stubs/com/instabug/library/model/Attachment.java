// Stand-in for Instabug's bug attachment: a file path with a name and a type.
package com.instabug.library.model;

public class Attachment {
    public enum AttachmentType {
        IMAGE, AUDIO
    }

    private final String path;
    private final String name;
    private final AttachmentType type;

    public Attachment(String path, String name, AttachmentType type) {
        this.path = path;
        this.name = name;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public AttachmentType getType() {
        return type;
    }
}
