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
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.request.MappedResponseRequest;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.calories.common.BaseFragmentActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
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

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Job 5: the diabetes plan. The start screen sends a user without premium (or coaching) to the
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

        await(() -> TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getGlucosePlanCurriculumId());
        String curriculumId = TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getGlucosePlanCurriculumId();
        assertNotNull(curriculumId);
        // the plan was created on the server for this user
        UserCurriculumModel onServer = SignedIn.offMain(() ->
                new GlucosePlanServiceImpl().getUserCurriculum(user.session.getUserId()).blockingGet());
        assertEquals(curriculumId, onServer.getCurriculumId());
        await(() -> plan.getChildFragment() instanceof DiabetesCalendarFragment); // the calendar takes the start screen's place

        // the stand-in keeps only what the app posts: the lessons the real service schedules are added here
        long today = CaloriesManager.countTimeStampInDays(System.currentTimeMillis(), null);
        API.getInstance().callRequest(new MappedResponseRequest<UserCurriculumModel>("POST", user.session) {
            @Override public String getEncodedPath() { return "v2/curriculum/diabetes_type2-1/" + user.session.getUserId(); }
            @Override public Class<UserCurriculumModel> getResponseType() { return UserCurriculumModel.class; }
            @Override public Map<String, String> getHttpParameters() {
                return Collections.singletonMap("json", "{\"lessons\":[{\"lesson_id\":\"l1\",\"title\":\"Know your numbers\","
                        + "\"link\":\"https://lessons.example/l1?a=1\",\"week\":1,\"day\":1,\"scheduled_day\":" + today + "}]}");
            }
        });
        GlucosePlanCompositeFragment shown = show(GlucosePlanCompositeFragment.Companion.newInstance()); // opened again
        View list = await(() -> shown.getChildFragment() instanceof DiabetesCalendarFragment && shown.getChildFragment().getView() != null
                ? shown.getChildFragment().requireView().findViewById(R.id.diabetesPlans) : null);
        await(() -> viewWithText(list, "Know your numbers"));
        assertNotNull(viewWithText(list, "Week 1"));
        View glucose = await(() -> viewWithText(list, "0 of 4 measurements"));

        row(glucose).performClick();
        Intent next = await(() -> nextStarted());
        assertEquals(LoggingActivity.class.getName(), next.getComponent().getClassName());

        // the lesson book (the profile screen starts it) lists the week, which opens its lessons
        LessonBookActivity book = Robolectric.buildActivity(LessonBookActivity.class).setup().get();
        row(await(() -> viewWithText(book.findViewById(R.id.diabetesPlans), "Week 1"))).performClick();
        Intent weekly = await(() -> nextStarted());
        WeeklyLessonsActivity lessons = Robolectric.buildActivity(WeeklyLessonsActivity.class, weekly).setup().get();
        await(() -> viewWithText(lessons.findViewById(R.id.diabetesPlans), "Know your numbers"));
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
