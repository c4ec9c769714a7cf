package com.melvevia.melvevia;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test
  public void launches() {
    AccountListActivity a = Robolectric.buildActivity(AccountListActivity.class).setup().get();
    TextView empty = (TextView) a.findViewById(android.R.id.empty);
    assertEquals(View.VISIBLE, empty.getVisibility());
  }
}
