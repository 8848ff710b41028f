package com.mitetia.mobileReplay.jobQueue;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.Log;

import com.mitetia.mobileReplay.data.SessionRepository;
import com.mitetia.mobileReplay.domain.DiffSet;
import com.mitetia.mobileReplay.domain.ImageDiff;
import com.mitetia.mobileReplay.domain.ImageEventData;
import com.mitetia.mobileReplay.domain.SessionEvent;
import com.mitetia.mobileReplay.domain.SessionEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class ImageJob extends AbstractQueueableSessionJob {

    public ImageJob(String groupId, String sessionId, String imageName, float scaleFactor) {
        super(groupId, sessionId);
        this.imageName = imageName;
        this.scaleFactor = scaleFactor;
    }

    @Getter @Setter
    private String imageName;
    @Getter @Setter
    private float scaleFactor;

    @Override
    public String getDescription() {
        return String.format("[imageName => %s, scaleFactor => %f]",
                imageName,
                scaleFactor);
    }

    @Override
    public void execute(Application app, SessionRepository sessionRepository) {
        // Loaded up front and persisted after either branch, so a missing image still rewrites the
        // events file unchanged.
        SessionEvents jobQueueEvents = sessionRepository.retrieveSessionEvents(groupId, sessionId, "jobQueueEvents.json");
        Bitmap imageBitmap = sessionRepository.retrieveImage(groupId, sessionId, imageName);
        //Pull the time stamp from the image name
        long timestamp = getTimeStamp(imageName);
        if (imageBitmap != null){
            //Create the DiffSet that will hold the image
            DiffSet diffSet = new DiffSet();
            diffSet.setScaleFactor(scaleFactor);
            diffSet.setWidth(imageBitmap.getWidth());
            diffSet.setHeight(imageBitmap.getHeight());
            diffSet.setTimestamp(timestamp);
            diffSet.setFullScreen(true);
            //We are not diffing here. The single image is saved as one full screen diff
            String diffName = String.format("%d_%d", timestamp, 0);
            String jpgName =  String.format("%s.jpg", diffName);
            sessionRepository.saveImage(groupId, sessionId, imageBitmap, jpgName);
            Log.d("FORESEE_JOB_QUEUE", String.format("Saved single image: %s.", jpgName));
            // One region from the origin covering the whole bitmap.
            diffSet.addDiff(new ImageDiff(diffName, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight()));

            // The new DiffSet is appended, so the list keeps the order in which the jobs ran.
            List<DiffSet> diffSetFromJson = sessionRepository.retrieveDiffSets(groupId, sessionId);
            if (diffSetFromJson == null) {
                diffSetFromJson = new ArrayList<DiffSet>();
            }
            //Add the newly created DiffSet to the DiffSet List
            diffSetFromJson.add(diffSet);
            //Persist DiffSets back to the repository
            sessionRepository.persistDiffSets(groupId, sessionId, diffSetFromJson);

            //Create the image capture event
            ImageEventData imageEventData = new ImageEventData();
            SessionEvent sessionEvent = new SessionEvent(imageEventData, timestamp);
            jobQueueEvents.getEvents(groupId, sessionId).add(sessionEvent);
        }
        else {
            Log.d("FORESEE_JOB_QUEUE", String.format("Image %s not found in %s/%s", imageName, groupId, sessionId));
        }
        sessionRepository.persistSessionEvents(groupId, sessionId, "jobQueueEvents.json",  jobQueueEvents);
    }



    //This is used to parse a timeStamp from a file name; the format of the file name
    //is expected to be %d.jpg where %d is the time stamp as a long value
    //ie 1437610629223.jpg
    private static long getTimeStamp(String imageName){
        // matches() needs the whole name to fit, so "1437610629223_0.jpg" yields -1.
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
        return "Image job";
    }
}
