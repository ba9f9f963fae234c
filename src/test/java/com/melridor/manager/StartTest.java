package com.melridor.manager;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.melridor.manager.view.LoginActivity_v2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartShowsCreateForm() {
        LoginActivity_v2 activity = Robolectric.buildActivity(LoginActivity_v2.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_new_reg_action_button).getVisibility());
    }
}
