/*
 * Holds the one bug report being composed, in a singleton that is created eagerly. setBug or
 * createBug starts a report and resets the pending flag and dismiss type. The attachment methods
 * then add files to that bug and send a local "refresh.attachments" broadcast so listeners can
 * reload the list. sendBug stamps the current session data onto the bug's state. getBug returns
 * null until a report is started, so the attachment methods and sendBug need setBug or createBug
 * to run first.
 */
package com.instabug.library.bugreporting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.instabug.library.OnSdkDismissedCallback;
import com.instabug.library.bugreporting.model.Bug;
import com.instabug.library.internal.storage.FileCopyUtils;
import com.instabug.library.model.Attachment;
import com.instabug.library.session.SessionManager;

import java.io.File;

public class BugReportManager {
    /**
     * Created when the class loads, so the JVM's class initialization makes getInstance
     * thread-safe without locking.
     */
    private static BugReportManager instance = new BugReportManager();
    private Bug bug;
    private boolean attachmentsPending;
    private OnSdkDismissedCallback.DismissType dismissType = null;

    private BugReportManager() {
    }

    public static BugReportManager getInstance() {
        return instance;
    }

    public void setBug(Bug bug) {
        this.bug = bug;
        attachmentsPending = false;
        // Each new report starts with ADD_ATTACHMENT until setDismissType replaces it.
        dismissType = OnSdkDismissedCallback.DismissType.ADD_ATTACHMENT;
    }

    public Bug getBug() {
        return bug;
    }

    public void createBug(Context context) {
        setBug(new Bug.BugBuilder().build(context));
    }

    public void addImage(Context context, Uri imageUri) {
        addAttachment(context, imageUri, null, Attachment.AttachmentType.IMAGE);
    }

    public void addAttachment(Context context, Uri attachmentUri, String filename, Attachment.AttachmentType type) {
        // Images and generic attachments are copied first, and the bug stores the copy's URI
        // rather than the source URI.
        Uri copiedAttachment = FileCopyUtils.copy(context, attachmentUri, filename);
        getBug().addAttachment(copiedAttachment, type);
        sendRefreshBroadcast(context);
    }

    public void addAudio(Context context, Uri attachmentUri, String filename) {
        // Audio is not copied; the given URI is stored as it is under the given filename.
        getBug().addNamedAttachment(attachmentUri, Attachment.AttachmentType.AUDIO, filename);
        sendRefreshBroadcast(context);
    }

    public void deleteAttachment(Attachment attachment) {
        File file = new File(attachment.getPath());
        // Only the file on disk is removed; the attachment entry stays in the bug and no refresh
        // broadcast is sent.
        file.delete();
    }

    public void sendRefreshBroadcast(Context context) {
        // Receivers must register for this exact action string with LocalBroadcastManager, and
        // delivery stays within this app.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refresh.attachments"));
    }

    public void setDismissType(OnSdkDismissedCallback.DismissType dismissType) {
        this.dismissType = dismissType;
    }

    public OnSdkDismissedCallback.DismissType getDismissType() {
        return dismissType;
    }

    public boolean isAttachmentsPending() {
        return attachmentsPending;
    }

    public void setAttachmentsPending(boolean attachmentsPending) {
        this.attachmentsPending = attachmentsPending;
    }

    public void sendBug() {
        // Only the session data is stored here; this throws if no bug has been set.
        bug.getState().setSessionData(SessionManager.getInstance().getSessionData());
    }
}
