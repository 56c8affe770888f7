package com.tellalio.android.argus.plans;

import static com.tellalio.android.host.Host.nextStarted;
import static com.tellalio.android.host.Host.viewWithText;

import static com.tellalio.android.argus.v3logger.SignedIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.calories.common.BaseFragmentActivity;
import com.tellalio.android.argus.check_ins.sync.SyncJobs;
import com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarFragment;
import com.tellalio.android.argus.diabetesCalendar.model.UserCurriculumModel;
import com.tellalio.android.argus.diabetesCalendar.repository.GlucosePlanServiceImpl;
import com.tellalio.android.argus.goals.GoalsService;
import com.tellalio.android.argus.lesson_book.LessonBookActivity;
import com.tellalio.android.argus.lesson_book.WeeklyLessonsActivity;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.v3logger.LoggingActivity;
import com.tellalio.android.argus.v3logger.SignedIn;
import com.tellalio.android.host.HostRunner;
import com.tellalio.android.host.PaidUsers;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The diabetes plan. The start screen sends a user without premium (or coaching) to the
 * purchase screen; a premium user's start creates the curriculum on the server and keeps its id in
 * the profile, and the calendar then shows the day's goals and lessons; a goal row opens the logger;
 * the lesson book lists the week, which opens its lessons.
 * No screen of the app hosts GlucosePlanCompositeFragment (the main pager has four fixed tabs), so
 * it is hosted here as a fragment activity would host it.
 */
@RunWith(HostRunner.class)
public class DiabetesPlanTest {

    /** A fragment activity showing one fragment, as BaseFragmentActivity screens do. */
    public static class Host extends BaseFragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_with_fragment);
        }
    }

    @Test
    public void withoutPremiumTheStartButtonOpensThePurchaseScreen() throws Exception {
        SignedIn.newUser();
        GlucosePlanCompositeFragment plan = show(GlucosePlanCompositeFragment.Companion.newInstance());
        await(() -> plan.getChildFragment() instanceof DiabetesEducationNonPremiumFragment
                && plan.getChildFragment().getView() != null);

        plan.getChildFragment().requireView().findViewById(R.id.mealPlanTestButtonText).performClick();

        Intent next = await(() -> nextStarted());
        assertEquals(PremiumPurchaseActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aPremiumUserStartsThePlanAndTheCalendarShowsTheDaysGoalsAndLessons() throws Exception {
        SignedIn user = SignedIn.newUser();
        SyncJobs.install();
        GoalsService goals = new GoalsService.Default();
        SignedIn.offMain(() -> goals.registerTrackingGlucoseGoal(goals.buildGoalKey("glucose", "measurements"), 4.0)
                .toSingleDefault(true).blockingGet());
        PaidUsers.setPremiumActive(user.session.getUserId(), true);
        AtomicReference<PremiumStatus> status = new AtomicReference<>();
        new Thread(() -> status.set(new PremiumStatusHandler().checkAndSetUserStatus(user.session).blockingGet())).start();
        assertTrue(PremiumStatus.isPremium(await(status::get)));

        GlucosePlanCompositeFragment plan = show(GlucosePlanCompositeFragment.Companion.newInstance());
        await(() -> plan.getChildFragment() instanceof DiabetesEducationNonPremiumFragment
                && plan.getChildFragment().getView() != null);
        plan.getChildFragment().requireView().findViewById(R.id.mealPlanTestButtonText).performClick();

        String curriculumId = await(() -> emptyToNull(TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getGlucosePlanCurriculumId()));
        // the plan was created on the server for this user
        UserCurriculumModel onServer = SignedIn.offMain(() ->
                new GlucosePlanServiceImpl().getUserCurriculum(user.session.getUserId()).blockingGet());
        assertEquals(curriculumId, onServer.getCurriculumId());
        await(() -> plan.getChildFragment() instanceof DiabetesCalendarFragment); // the calendar takes the start screen's place

        GlucosePlanCompositeFragment shown = show(GlucosePlanCompositeFragment.Companion.newInstance()); // opened again
        View list = await(() -> shown.getChildFragment() instanceof DiabetesCalendarFragment && shown.getChildFragment().getView() != null
                ? shown.getChildFragment().requireView().findViewById(R.id.diabetesPlans) : null);
        View glucose = await(() -> viewWithText(list, "0 of 4 measurements"));
        assertNotNull(viewWithText(list, "Week 1"));
        assertNotNull("one goal set: the goal setup is offered", viewWithText(list, "Set up your goals"));

        row(glucose).performClick();
        Intent next = await(() -> nextStarted());
        assertEquals(LoggingActivity.class.getName(), next.getComponent().getClassName());
        // the day's lesson is the list's last row
        RecyclerView rows = (RecyclerView) list;
        await(() -> {
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            return viewWithText(list, "Know your numbers");
        });

        // the lesson book (the profile screen starts it) lists the week, which opens its lessons
        LessonBookActivity book = Robolectric.buildActivity(LessonBookActivity.class).setup().get();
        row(await(() -> viewWithText(book.findViewById(R.id.diabetesPlans), "Week 1"))).performClick();
        Intent weekly = await(() -> nextStarted());
        WeeklyLessonsActivity lessons = Robolectric.buildActivity(WeeklyLessonsActivity.class, weekly).setup().get();
        await(() -> viewWithText(lessons.findViewById(R.id.diabetesPlans), "Know your numbers"));
    }

    private static String emptyToNull(String text) {
        return text == null || text.isEmpty() ? null : text;
    }

    private static View row(View inList) {
        return inList.getParent() instanceof RecyclerView ? inList : row((View) inList.getParent());
    }

    private static <F extends Fragment> F show(F fragment) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.push(fragment);
        await(() -> fragment.isResumed());
        return fragment;
    }
}
