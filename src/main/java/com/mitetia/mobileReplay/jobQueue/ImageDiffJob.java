/*
 * Compares two stored screenshots of a session and saves only the changed regions of the newer
 * one, the comparand, as separate JPEG files. It records those regions as one DiffSet appended to
 * the session's diff-set list and adds an image event to jobQueueEvents.json. When there is no
 * base image, it stores the whole comparand as a full-screen DiffSet instead. The timestamp parsed
 * from the comparand's file name ties the saved files, the DiffSet and the event together.
 * ImageDiffer finds the regions, using the tolerance and region size given to the job.
 */
package com.mitetia.mobileReplay.jobQueue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.mitetia.mobileReplay.data.SessionRepository;
import com.mitetia.mobileReplay.domain.DiffSet;
import com.mitetia.mobileReplay.domain.ImageDiff;
import com.mitetia.mobileReplay.domain.ImageEventData;
import com.mitetia.mobileReplay.domain.SessionEvent;
import com.mitetia.mobileReplay.domain.SessionEvents;
import com.mitetia.mobileReplay.imageDiff.ImageDiffer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class ImageDiffJob extends AbstractQueueableSessionJob {

    /**
     * diffTolerance and regionSize configure the ImageDiffer built on each run, while scaleFactor
     * is only copied into the stored DiffSet.
     */
    public ImageDiffJob(String groupId, String sessionId, String baseImageName, String comparandImageName, float scaleFactor, int diffTolerance, int regionSize) {
        super(groupId, sessionId);
        this.baseImageName = baseImageName;
        this.comparandImageName = comparandImageName;
        this.scaleFactor = scaleFactor;
        this.diffTolerance = diffTolerance;
        this.regionSize = regionSize;
    }

    @Getter @Setter
    private String baseImageName;
    @Getter @Setter
    private String comparandImageName;
    @Getter @Setter
    private float scaleFactor;

    @Override
    public void execute(Application app, SessionRepository sessionRepository) {
        executeDiff(sessionRepository);
    }

    @Override
    public String getDescription() {
        return String.format("[baseImageName => %s, comparandImageName => %s]",
                baseImageName,
                comparandImageName);
    }
    /**
     * This differ is rebuilt at the start of every executeDiff, so setter changes take effect on
     * the next run.
     */
    private ImageDiffer differ;

    @Getter @Setter
    private int diffTolerance;
    @Getter @Setter
    private int regionSize;

    /**
     * There are three cases. Both names set gives a region diff, only the comparand set gives a
     * full-screen image, and neither set stores nothing. In every case jobQueueEvents.json is
     * written back at the end.
     */
    private void executeDiff(SessionRepository sessionRepository){
        differ = new ImageDiffer(diffTolerance, regionSize);
        Log.d("FORESEE_JOB_QUEUE", String.format("Executing diff on %s and %s. Region size = %d",
                                            baseImageName,
                                            comparandImageName,
                                            regionSize));

        // The events are loaded before any image work, so an event added in either branch lands in
        // the object persisted at the end.
        SessionEvents jobQueueEvents = sessionRepository.retrieveSessionEvents(groupId, sessionId, "jobQueueEvents.json");

        if (baseImageName != null && comparandImageName!= null) {
            //Get the bitmaps from the repository
            Bitmap baseBitmap = sessionRepository.retrieveImage(groupId, sessionId, baseImageName);
            Bitmap comparandBitmap = sessionRepository.retrieveImage(groupId, sessionId, comparandImageName);
            // For example, a comparand named 1437610629223.jpg gives the timestamp 1437610629223.
            long timestamp = getTimeStamp(comparandImageName);
            if (baseBitmap != null && comparandBitmap != null) {
                //Create the DiffSet that will hold the Diffs
                DiffSet diffSet = new DiffSet();
                diffSet.setScaleFactor(scaleFactor);
                diffSet.setWidth(comparandBitmap.getWidth());
                diffSet.setHeight(comparandBitmap.getHeight());
                diffSet.setTimestamp(timestamp);
                diffSet.setFullScreen(false);
                //Get the diff
                Rect[] diffs = differ.diff(baseBitmap, comparandBitmap);
                Log.d("FORESEE_JOB_QUEUE", String.format("%d diffs identified", diffs.length));
                int index = 0;
                String jpgName, diffName;
                Bitmap diff;
                //Save each diff region as its own image
                for(Rect rect : diffs) {
                    //Get the bitmap that this rect represents
                    diff = Bitmap.createBitmap(comparandBitmap, rect.left, rect.top, rect.width(), rect.height());
                    // Region files are numbered in diff order. For example, timestamp
                    // 1437610629223 with three regions gives 1437610629223_0.jpg to
                    // 1437610629223_2.jpg, and ImageDiff keeps the name without .jpg.
                    diffName =  String.format("%d_%d", timestamp, index);
                    jpgName =  String.format("%s.jpg", diffName);

                    sessionRepository.saveImage(groupId, sessionId, diff, jpgName);
                    diffSet.addDiff(new ImageDiff(diffName, rect.left, rect.top, rect.width(), rect.height()));
                    index++;
                }
                // Add the newly created DiffSet to the DiffSet List if it is a real diff
                if (diffs.length > 0) {
                    List<DiffSet> diffSetList = sessionRepository.retrieveDiffSets(groupId, sessionId);
                    // A missing list is not created here, as it is in the full-screen branch, so
                    // the region images saved above get no DiffSet or event.
                    if (diffSetList == null) {
                        Log.w("FORESEE_JOB_QUEUE", "Diff sets not found.");
                    }
                    else {
                        //Persist DiffSets back to the repository
                        diffSetList.add(diffSet);
                        sessionRepository.persistDiffSets(groupId, sessionId, diffSetList);
                        ImageEventData imageEventData = new ImageEventData();

                        // The event carries an empty ImageEventData and the same timestamp as the
                        // DiffSet just persisted.
                        SessionEvent sessionEvent = new SessionEvent(imageEventData, timestamp);
                        jobQueueEvents.getEvents(groupId, sessionId).add(sessionEvent);
                    }
                }

            }
            else{
                // Each missing bitmap is logged separately; nothing is saved, but the events file
                // is still rewritten below.
                if (baseBitmap == null){
                    Log.w("FORESEE_JOB_QUEUE", String.format("Couldn't load %s", baseImageName));
                }
                if (comparandBitmap == null){
                    Log.w("FORESEE_JOB_QUEUE", String.format("Couldn't load %s", comparandImageName));
                }
            }
        }
        //No base image: store the comparand as a full screen image
        else if (comparandImageName != null) {
            // With no base image, the whole comparand is saved once as region 0. For example,
            // 1437610629223_0.jpg covers the full width and height starting at 0,0.
            Bitmap comparandBitmap = sessionRepository.retrieveImage(groupId, sessionId, comparandImageName);
            long timestamp = getTimeStamp(comparandImageName);

            if (comparandBitmap != null) {
                String diffName = String.format("%d_%d", timestamp, 0);
                String jpgName =  String.format("%s.jpg", diffName);
                sessionRepository.saveImage(groupId, sessionId, comparandBitmap, jpgName);

                ImageDiff diff = new ImageDiff(diffName, 0, 0, comparandBitmap.getWidth(), comparandBitmap.getHeight());

                List<DiffSet> diffSetList = sessionRepository.retrieveDiffSets(groupId, sessionId);
                // A missing diff-set list starts a new one here, so the first image of a session
                // can create it.
                if (diffSetList == null) {
                    diffSetList = new ArrayList<DiffSet>();
                }

                DiffSet diffSet = new DiffSet();
                diffSet.setScaleFactor(scaleFactor);
                diffSet.setWidth(comparandBitmap.getWidth());
                diffSet.setHeight(comparandBitmap.getHeight());
                diffSet.setTimestamp(timestamp);
                diffSet.setFullScreen(true);
                diffSet.addDiff(diff);
                diffSetList.add(diffSet);

                sessionRepository.persistDiffSets(groupId, sessionId, diffSetList);

                ImageEventData imageEventData = new ImageEventData();
                SessionEvent sessionEvent = new SessionEvent(imageEventData, timestamp);
                jobQueueEvents.getEvents(groupId, sessionId).add(sessionEvent);
            }
        }

        // The file is written even when no event was added in this run.
        sessionRepository.persistSessionEvents(groupId, sessionId, "jobQueueEvents.json", jobQueueEvents);
    }

    /**
     * Returns the digits before the extension only when the pattern covers the whole name. For
     * example, 1437610629223.jpg gives 1437610629223, while shot_12.jpg gives -1 because matches()
     * rejects the leading text. The dot in the pattern matches any character.
     */
    private static long getTimeStamp(String imageName){
        //Pull the time stamp from the image name
        Pattern timeStampPattern = Pattern.compile("([\\d]*)(.jpg)");
        Matcher timeStampMatcher = timeStampPattern.matcher(imageName);

        timeStampMatcher.find();
        if (timeStampMatcher.matches() && timeStampMatcher.groupCount() > 0){
            return Long.valueOf(timeStampMatcher.group(1));
        }
        return -1;
    }

    @Override
    public String getShortDescription() {
        return "Image diff";
    }
}
