package com.valdanor.pinduoduo.downloads.provider;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import androidx.annotation.RequiresApi;

import vendor.lib.base.log.LogUtil;
import vendor.lib.module.download.core.DownloadScheduler;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobServiceDownloadRunner extends JobService {
   @Override
   public boolean onStartJob(JobParameters params) {
      LogUtil.info("DownloadManager.JobServiceDownloadRunner", "JobServiceDownloadRunner onStartJob");
      // Returning false tells the system the job is done, since the update is only
      // scheduled here.
      DownloadScheduler.getInstance(this.getApplicationContext()).scheduleUpdate();
      return false;
   }

   @Override
   public boolean onStopJob(JobParameters params) {
      // Returning false asks the system not to reschedule the job when it is stopped.
      return false;
   }
}
