package com.dorrolio.android.activities;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;

import com.dorrolio.android.adapters.*;
import com.dorrolio.android.db.DBAdapter;

// SKELETON (lead): compile placeholder, to be replaced by the screen's helper.
public class QuickCheck extends AppCompatActivity  {

}
