package com.quavelix.net.fragments;

/**
 * Named only by MainActivity's Back routing, which calls onBackPressed (ScreenFragment's).
 */
public class QuavelixCreditFragment extends ScreenFragment {
}
