package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

public class ScheduleFilterPresenter extends BaseAppPresenter<ScheduleFilterActivity> {
}
