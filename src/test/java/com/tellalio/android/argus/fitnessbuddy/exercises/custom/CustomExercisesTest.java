/*
 * Drives a custom exercise through create, edit and delete from the app's own screens, and checks
 * after each step what the server returns for the signed-in user and what the local DAO stores.
 * Saving and deleting only queue background work, so each step runs the queued task by class,
 * expects exactly one run, and then polls the server through onServer until it matches. A second
 * test inserts a row whose image is a content uri straight into the DAO, runs the upload, and
 * checks that the server's photo link replaces the uri in the row. Both tests use the session that
 * signIn stores in the field.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom;

import static com.tellalio.android.argus.fitnessbuddy.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.exercises.R;
import com.tellalio.android.argus.fitnessbuddy.Screens;
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.api.CustomExercisesRequest;
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.list.CustomExercisesListActivity;
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.worker.DeleteCustomExerciseTask;
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.worker.UploadCustomExerciseTask;
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise;
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify.CustomExerciseActivity;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CustomDBExerciseDAO;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A custom exercise is created, edited and deleted, and the server stand-in follows. */
@RunWith(HostRunner.class)
public class CustomExercisesTest {
    /**
     * Set before each test by signIn; onServer builds its request with it.
     */
    private Session session;

    @Before
    public void signIn() throws Exception {
        Screens.offlineAnalytics();
        session = Host.signUp("custom");
    }

    /** What the server holds for the user, read with the app's own request (on a worker thread). */
    private List<CustomExercise> onServer() {
        // A null list is treated by the callers below as not ready yet, so they keep polling.
        return Screens.fromServer(() -> API.getInstance().callRequest(new CustomExercisesRequest(session)).getData());
    }

    private static CustomExerciseActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist and
        // respond to clicks.
        return Robolectric.buildActivity(CustomExerciseActivity.class, intent).setup().get();
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), CustomExerciseActivity.class);
    }

    @Test
    public void aCustomExerciseIsCreatedEditedAndDeletedOnTheServerToo() throws Exception {
        // Create from the list of the user's exercises: its "create an exercise" is on the screen.
        CustomExercisesListActivity mine = Robolectric.buildActivity(CustomExercisesListActivity.class).setup().get();
        View createExercise = mine.findViewById(R.id.item_exercise_create_exercise);
        // getGlobalVisibleRect returns false when no part of the view is visible, so this checks
        // the entry is actually shown, not merely present in the layout.
        assertTrue("create an exercise is not on the screen", createExercise.getGlobalVisibleRect(new Rect()));
        createExercise.performClick();
        // The list starts the editor with an intent; taking that intent from Host.nextStarted
        // means the built activity gets the same extras.
        CustomExerciseActivity create = open(Host.nextStarted());
        ((EditText) create.findViewById(R.id.customExerciseName)).setText("Wall Sit");
        // Picks duration as the exercise's parameter before creating it.
        create.findViewById(R.id.customExerciseParamDuration).performClick();
        create.findViewById(R.id.customExerciseCreateButton).performClick();
        assertTrue(create.isFinishing());
        // Creating only queues the upload; the server holds nothing until this single
        // UploadCustomExerciseTask run.
        assertEquals(1, Screens.runEnqueuedWork(UploadCustomExerciseTask.class));
        // The lambda returns null until the server holds exactly one exercise, so await keeps
        // polling until then.
        List<CustomExercise> created = await(() -> {
            List<CustomExercise> list = onServer();
            return list != null && list.size() == 1 ? list : null;
        });
        assertEquals("Wall Sit", created.get(0).getName());
        CustomDBExercise stored = await(() -> {
            // The local row is found by the remote id the server returned; an id above zero shows
            // it has been saved locally.
            CustomDBExercise row = new CustomDBExerciseDAO.Default().selectByRemoteId(created.get(0).getRemoteId());
            return row != null && row.getId() > 0 ? row : null;
        });

        // Edit, as startForEdit.
        CustomExerciseActivity edit = open(intent().putExtra("edit", true).putExtra("exercise_id", stored.getRemoteId()));
        // The editor loads the stored exercise by its remote id, so the old name must be in the
        // field before it is changed.
        assertEquals("Wall Sit", ((EditText) edit.findViewById(R.id.customExerciseName)).getText().toString());
        ((EditText) edit.findViewById(R.id.customExerciseName)).setText("Wall Sit Hold");
        edit.findViewById(R.id.customExerciseSaveButton).performClick();
        // Saving an edit queues another upload of the same kind, again exactly one run.
        assertEquals(1, Screens.runEnqueuedWork(UploadCustomExerciseTask.class));
        await(() -> {
            List<CustomExercise> list = onServer();
            return list != null && list.size() == 1 && "Wall Sit Hold".equals(list.get(0).getName());
        });

        // Delete from the preview's menu, as startForPreview opens it.
        CustomExerciseActivity preview = open(intent().putExtra("preview", true).putExtra("exercise_id", stored.getRemoteId()));
        // Picks "Delete" as the bottom sheet menu hands it over; the activity first asks for
        // confirmation.
        preview.onExerciseMenuOptionClicked(new com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionListItem("Delete", 0, 5));
        // Confirms through the latest dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The activity finishes only after the confirmation, and the delete work is queued by
        // then.
        await(preview::isFinishing);
        // Exactly one delete run, after which the server's list must become empty.
        assertEquals(1, Screens.runEnqueuedWork(DeleteCustomExerciseTask.class));
        await(() -> {
            List<CustomExercise> list = onServer();
            return list != null && list.isEmpty();
        });
    }

    @Test
    public void aCustomExerciseWithAContentUriPhotoIsCreatedWithTheServersPhotoLink() throws Exception {
        // Stored as the presenter creates it, with a photo the gallery shares as a content uri.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The content resolver is given bytes for this uri, so the upload can open the photo as it
        // would a gallery image.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(photo, new ByteArrayInputStream(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9}));
        // The row is written directly to the DAO, with its image url set to the content uri.
        CustomDBExercise exercise = new CustomDBExercise();
        exercise.setRemoteId("wall-sit");
        exercise.setName("Wall Sit");
        exercise.setParams("8");
        exercise.setType("Custom");
        exercise.setImgUrl(photo.toString());
        new CustomDBExerciseDAO.Default().insertAll(Collections.singletonList(exercise));
        // Queues the upload for the row whose remote id is "wall-sit", the id stored just above.
        UploadCustomExerciseTask.Companion.start("wall-sit", false);
        assertEquals(1, Screens.runEnqueuedWork(UploadCustomExerciseTask.class));

        List<CustomExercise> created = onServer();
        assertEquals(1, created.size());
        // The server's link must contain "/v2/photos/", which shows the content uri was uploaded
        // and replaced; the failure message prints the url.
        assertTrue(created.get(0).getImgUrl(), created.get(0).getImgUrl().contains("/v2/photos/"));
        // The same link is written back into the local row, so the row no longer points at the
        // content uri.
        assertEquals(created.get(0).getImgUrl(), new CustomDBExerciseDAO.Default().selectByRemoteId("wall-sit").getImgUrl());
    }
}
