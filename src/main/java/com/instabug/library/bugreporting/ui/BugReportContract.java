/*
 * Declares both sides of the bug report screen. View is what the presenter drives to show
 * attachments, progress, success or error, files and messages. Presenter receives the user's
 * actions, activity results, saved state and attachment changes from the view.
 */
package com.instabug.library.bugreporting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.instabug.library.base.FragmentContract;
import com.instabug.library.model.Attachment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public interface BugReportContract {
    /**
     * Fixing the host's type argument to Fragment means getHost returns a Fragment that the
     * presenter can use directly.
     */
    interface View extends FragmentContract.Host<Fragment> {
        void showAttachments(List<Attachment> attachments);

        void showSuccess();

        void showError();

        void closeScreen();

        void showProgress(boolean show);

        void showEmptyState();

        void showFile(File file);

        void showMessage(CharSequence message);
    }

    interface Presenter extends FragmentContract.Presenter {
        void setDescription(String description);

        String getDescription();

        void addAttachment();

        void onSendClick();

        void onBackPressed();

        void release();

        void saveAttachments(ArrayList<Attachment> attachments, String keyword);

        void removeAttachment(Attachment attachment);

        Attachment getAttachment(ArrayList<Attachment> attachments);

        /**
         * The parameters follow Android's onActivityResult, so the view can pass its own callback
         * straight through.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);

        /**
         * Takes the Bundle that the view receives in its lifecycle callbacks so that the presenter
         * can restore its fields.
         */
        void restoreState(Bundle savedInstanceState);

        void start();

        void refresh();

        void setTitle(String title);

        void clearAttachments();

        void discard();

        void attachFile(String path);

    }
}
