/*
 * Opens the FAQ screen with question 2 asked and question 1 not, then checks that each title click
 * flips only its own answer's visibility. The two boolean extras decide which answers start shown.
 */
package com.zalmetra.italy.faq;

import android.content.Intent;
import android.view.View;

import com.zalmetra.italy.R;
import com.zalmetra.italy.StandIns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void opensAskedQuestionAndTitlesToggleTheirAnswers() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FAQActivity_.class)
                .putExtra("com.zalmetra.italy.FAQ_QUESTION1", false)
                .putExtra("com.zalmetra.italy.FAQ_QUESTION2", true);
        FAQActivity_ screen = Robolectric.buildActivity(FAQActivity_.class, intent).setup().get();
        View answer1 = screen.findViewById(R.id.question1_answer);
        View answer2 = screen.findViewById(R.id.question2_answer);
        assertEquals(View.GONE, answer1.getVisibility());
        assertEquals(View.VISIBLE, answer2.getVisibility());

        // Clicking both titles flips each answer on its own: the hidden first answer opens and the
        // shown second one closes.
        screen.findViewById(R.id.question1_title).performClick();
        screen.findViewById(R.id.question2_title).performClick();
        assertEquals(View.VISIBLE, answer1.getVisibility());
        assertEquals(View.GONE, answer2.getVisibility());
    }
}
