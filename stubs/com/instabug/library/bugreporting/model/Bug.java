// Stand-in for Instabug's bug model: the attachments of one report and its state.
package com.instabug.library.bugreporting.model;

import android.content.Context;
import android.net.Uri;

import com.instabug.library.model.Attachment;
import com.instabug.library.model.State;

import java.util.ArrayList;
import java.util.List;

public class Bug {
    private final List<Attachment> attachments = new ArrayList<>();
    private final State state = new State();

    private Bug() {
    }

    public void addAttachment(Uri uri, Attachment.AttachmentType type) {
        addNamedAttachment(uri, type, uri.getLastPathSegment());
    }

    public void addNamedAttachment(Uri uri, Attachment.AttachmentType type, String name) {
        attachments.add(new Attachment(uri.getPath(), name, type));
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public State getState() {
        return state;
    }

    public static class BugBuilder {
        public Bug build(Context context) {
            return new Bug();
        }
    }
}
