/*
 * Job run by Android's JobScheduler: onStartJob hands its parameters to handleJob, whose body is
 * empty, then returns false; onStopJob also returns false.
 */
package hd.uhd.amoled.wallpapers.best.quality.jobService;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("SpecifyJobSchedulerIdRange")
public class Daily_Notification_Receiver extends JobService {
    List<String> categories = new ArrayList<>();

   @Override
   public boolean onStartJob(JobParameters params) {
       getApplicationContext();
       handleJob(params);
       // handleJob does its work at once, so returning false ends the job here.
       return false;
   }

   private void handleJob(JobParameters params) {
   }

   @Override
   public boolean onStopJob(JobParameters params) {
       // Returning false tells the scheduler not to reschedule a job that was stopped before it
       // finished.
       return false;
   }
}
