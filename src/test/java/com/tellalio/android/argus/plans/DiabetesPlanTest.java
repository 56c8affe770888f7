package com.tellalio.android.argus.plans;

import static com.tellalio.android.argus.v3logger.SignedIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.calories.common.BaseFragmentActivity;
import com.tellalio.android.argus.diabetesCalendar.model.UserCurriculumModel;
import com.tellalio.android.argus.diabetesCalendar.repository.GlucosePlanServiceImpl;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.v3logger.SignedIn;
import com.tellalio.android.host.HostRunner;
import com.tellalio.android.host.PaidUsers;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Job 5: the diabetes plan. The start screen sends a user without premium (or coaching) to the
 * purchase screen; a premium user's start creates the curriculum on the server and keeps its id in
 * the profile (the calendar that then takes the start screen's place cannot run here: the served
 * flexible-adapter is Java 21 bytecode). No screen of the app hosts
 * GlucosePlanCompositeFragment, so it is hosted here as a fragment activity would host it.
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

        Intent next = await(SignedIn::nextStarted);
        assertEquals(PremiumPurchaseActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aPremiumUserStartsThePlanAndItsCurriculumIsCreated() throws Exception {
        SignedIn user = SignedIn.newUser();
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
    }

    private static <F extends Fragment> F show(F fragment) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.push(fragment);
        await(() -> fragment.isResumed());
        return fragment;
    }
}
