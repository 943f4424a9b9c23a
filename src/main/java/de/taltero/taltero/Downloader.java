/*
 * Keeps the app's quiz data files current by comparing a server timestamp with the stored and
 * bundled ones, then copying the bundled assets or downloading each data file from the server. All
 * state is held in static fields shared by the UI thread and the worker threads, and the
 * constructor must run first because every file helper reads the stored MainActivity. Downloads
 * run as a chain: each worker thread fetches one file into the "tmp" directory and then starts the
 * next, and after the last file "tmp" replaces "data". After data is installed or downloaded,
 * setHighPriorities reorders the category question lists and the list of needed images is saved
 * again.
 */
package de.taltero.taltero;

import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances only run the constructor and the instance methods; the download chain itself is
 * static, so a second instance shares and overwrites the same flags and activity reference.
 */
public class Downloader {

    private static final String TAG = "News";
    /**
     * Each remote file URL is this prefix followed by a name from filesToDownload, for example the
     * prefix plus "dbdatetime.txt" in checkDownloadNeeded.
     */
    private static final String DATA_BASE_URL = "https://quizdata.example/dbservice/data/";
    private static final String[] filesToShuffle = {
            "dbcat2n.txt",
            "dbcat3n.txt",
            "dbcat4n.txt",
            "dbcat5n.txt",
            "dbcat6n.txt",
            "dbcat7n.txt",
            "dbcat8n.txt",
            "dbcat9n.txt",
            "dbcat11n.txt"
    };
    /**
     * The order of this array is the order in which installData writes files and the download
     * chain fetches them. The download progress fraction is also computed from this order.
     */
    private static final String[] filesToDownload = {
            "dbimagedates.txt",
            "dbdatetime.txt",
            "dbcat2n.txt",
            "dbcat3n.txt",
            "dbcat4n.txt",
            "dbcat5n.txt",
            "dbcat6n.txt",
            "dbcat7n.txt",
            "dbcat8n.txt",
            "dbcat9n.txt",
            "dbcat11n.txt",
            "dbdata.txt",
            "dbindex.txt",
            "dblistA.txt",
            "dbstrings.txt",
            "ttsios.txt",
            "dbuserquestions.txt"
    };
    /**
     * Added after every line only when readStream is called with keepNewLines set to true.
     */
    private static final String newLine = System.getProperty("line.separator");
    /**
     * Set by the checkDownloadNeeded thread and read by isDownloadNeeded on another thread, so
     * both stay false until that thread finishes without an exception.
     */
    private static boolean checked = false;
    private static boolean needed = false;
    private static boolean installneeded = false;
    /**
     * Set by any failed request or size mismatch. The chain checks it before starting the next
     * file, so a set flag ends the download and keeps the old "data" directory.
     */
    private static boolean myerror = false;
    /**
     * Index into filesList of the file being fetched. It is set to 1000 on a size mismatch so that
     * it is past the end of the list.
     */
    private static int currentfile = 0;
    private static int numfiles = 0;
    private static List<String> filesList;
    /**
     * Names of images still to fetch, kept as a comma separated file "imagesneeded" in the "perm"
     * directory, which deleteFilesDir never removes.
     */
    private static List<String> imagesNeededList;
    /**
     * Every helper that builds a file path or reads an asset dereferences this, so no static
     * method works until the constructor has set it.
     */
    private static MainActivity myMainActivity;
    private static MyArcView progview;


    /**
     * Resets checked so that isDownloadNeeded reports false until a new checkDownloadNeeded run
     * has finished.
     */
    public Downloader(MainActivity mymain) {
        myMainActivity = mymain;
        checked = false;
    }

    /**
     * True only after a completed check found a server timestamp newer than the stored one; a
     * failed or unfinished check gives false.
     */
    public boolean isDownloadNeeded() {

        return (checked && needed);

    }

    /**
     * Returns at once. The server check runs on its own thread, and callers see the result later
     * through isDownloadNeeded.
     */
    public void checkDownloadNeeded() {
        String mylist = readAFile("imagesneeded", "perm");

        //content of length 1 or less is treated as an empty list
        if (mylist.length() > 1) {
            // For example "a,b" becomes a list of "a" and "b". A single character or an empty file
            // gives an empty list, because an empty list is saved as "".
            String[] listlocal = mylist.split(",");
            imagesNeededList = new ArrayList(Arrays.asList(listlocal));

        } else {
            imagesNeededList = new ArrayList<String>();
        }
        // Writes the list back in its normalized form before the network check starts.
        writeNeededImages();
        // Clears the error flag here, before the thread starts, so only a failure of this check
        // sets it.
        myerror = false;

        new Thread() {
            public void run() {
                try {

                    URL url = new URL(DATA_BASE_URL + "dbdatetime.txt");
                    HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                    urlConnection.setReadTimeout(10000);
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();
                    // On a non-200 reply nothing is changed, so checked keeps its earlier value
                    // and myerror stays false.
                    if (urlConnection.getResponseCode() == 200) {
                        InputStream in = urlConnection.getInputStream();
                        // Lines are joined without separators, so a reply of "12345" plus a
                        // newline parses as 12345.
                        String s = readStream(in, false);

                        Log.e(TAG, s);

                        long newdatetime;
                        try {
                            newdatetime = Long.parseLong(s);
                        } catch (NumberFormatException nfe) {
                            // An unparsable reply becomes -1. This is below any non-negative
                            // stored timestamp, so no download is reported.
                            newdatetime = -1;
                        }

                        String olddatetimes = readAFile("dbdatetime.txt");
                        if (olddatetimes.length() > 0) {
                            // A non-numeric stored value throws here and is handled by the outer
                            // catch, which sets myerror.
                            long olddatetime = Long.parseLong(olddatetimes);
                            needed = (newdatetime > olddatetime);
                            checked = true;
                        } else {
                            //could be initial installation without data
                            String olddatetimesbasic = LoadStringRes("dbdatetime.txt");
                            long olddatetime = Long.parseLong(olddatetimesbasic);
                            needed = (newdatetime > olddatetime);
                            checked = true;

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    checked = false;
                    needed = false;
                    myerror = true;
                }
            }
        }.start();

    }

    /**
     * A differing app version is checked first: it writes the new version and returns true at
     * once. A second call with the same version then falls through to the timestamp checks.
     */
    public boolean isInstallNeeded() {
        //check if version changed
        String myversion = readAFile("version.txt");
        String localversion;
        try {
            PackageInfo pInfo = myMainActivity.getPackageManager().getPackageInfo(myMainActivity.getPackageName(), 0);
            localversion = pInfo.versionName;
            Log.e("file", myversion + " bundled:" + localversion);
            // On first run version.txt is absent, readAFile gives "", and this comparison forces
            // an install.
            if (!localversion.equals(myversion)) {
                writeAFile(localversion, "version.txt", false);
                Log.e("write", "" + localversion);
                return true;
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // The stored timestamp is read from the "data" directory, the one installData and a
        // finished download fill.
        String olddatetimes = readAFile("dbdatetime.txt");

        installneeded = false;

        if (olddatetimes.length() == 0) {
            installneeded = true;
        } else {
            try {
                long olddatetime = Long.parseLong(olddatetimes);
                long olddatetimebasic = Long.parseLong(LoadStringRes("dbdatetime.txt"));
                Log.e("installed", olddatetime + " bundled:" + olddatetimebasic);

                // Install when the bundled data is newer than the stored data; equal timestamps
                // keep the stored files.
                installneeded = (olddatetimebasic > olddatetime);

                //a missing category file also requires an installation
                String q9 = readAFile("dbcat9n.txt");
                if (q9.length() == 0) {
                    installneeded = true;
                }
            } catch (Exception e) {
                // Covers an unparsable stored or bundled timestamp, including a null asset string,
                // by choosing to install.
                installneeded = true;
            }
        }

        return installneeded;
    }

    /**
     * Runs on a worker thread and gives no completion signal. It overwrites the "data" copies with
     * the bundled assets.
     */
    public void installData() {

        new Thread() {
            public void run() {
                try {
                    String string;
                    for (String file : filesToDownload) {
                        string = LoadStringRes(file);
                        // Of the names in filesToDownload only the dbcatNn files contain "cat", so
                        // only question lists are shuffled.
                        if (file.contains("cat")) {
                            string = shuffleString(string);
                        }
                        writeAFile(string, file, false);
                        Log.e("file written: ", file);
                    }
                    // Runs after every file is written, because it reads dblistA.txt and the
                    // category files from "data".
                    setHighPriorities();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }


    /**
     * Resets the chain state and starts the first file. The constructor must have run so that
     * myMainActivity is set.
     */
    public static void startDownloads(MyArcView progv) {
        myerror = false;
        progview = progv;
        currentfile = 0;
        // Copied into an ArrayList so the chain works on its own list rather than on the
        // fixed-size array view.
        filesList = new ArrayList(Arrays.asList(filesToDownload));
        numfiles = filesList.size();

        // Clears leftovers of an earlier run so that only files from this run are moved into
        // "data".
        deleteFilesDir(true);

        //store the app version with the downloaded data
        PackageInfo pInfo;

        try {
            pInfo = myMainActivity.getPackageManager().getPackageInfo(myMainActivity.getPackageName(), 0);
            String version = pInfo.versionName;
            // Written into "tmp" so the version marker moves into "data" together with the
            // downloaded files.
            writeAFile(version, "version.txt", true);
            Log.e("write", "" + version);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        downloadAFile();

    }

    /**
     * Reads a whole asset into a string, sizing the buffer with available(). It returns null when
     * the asset cannot be opened or read.
     */
    private String LoadStringRes(String filename) {
        String content = null;
        AssetManager assetManager = myMainActivity.getAssets();
        InputStream inputStream;
        try {
            inputStream = assetManager.open(filename);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            content = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Saves imagesNeededList in the format checkDownloadNeeded parses: "[a, b]" becomes "a,b", and
     * an empty list becomes "".
     */
    private static void writeNeededImages() {


        String mytemp = imagesNeededList.toString();
        mytemp = mytemp.substring(1, mytemp.length() - 1); //remove brackets [ ]
        mytemp = mytemp.replaceAll(" ", "");    //remove spaces

        writeAFile(mytemp, "imagesneeded", "perm");
        Log.e("needed", mytemp);
    }

    /**
     * Each call fetches one file on a new thread. On success that thread calls this method again
     * for the next index, so files are fetched one after another and never in parallel.
     */
    private static void downloadAFile() {
        String aFileName = filesList.get(currentfile);
        String urlString = DATA_BASE_URL + aFileName;
        new Thread() {
            public void run() {
                try {
                    URL url = new URL(urlString);
                    HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                    // The read timeout is 60 seconds here against 10 seconds for the timestamp
                    // check, since data files are larger.
                    urlConnection.setReadTimeout(60000); //timeout bigger for usual download data
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();

                    if (urlConnection.getResponseCode() == 200) {


                        // getContentLength returns -1 when the server sends no length, and then
                        // the size check below fails.
                        int filesize = urlConnection.getContentLength();
                        Log.e("filesize: ", filesize + " bytes");

                        if (aFileName.contains("appimages/")) {//image files
                            Log.e("taltero", "save image needed " + aFileName);
                            // Keeps the text from the first slash onward, so "appimages/x.png"
                            // becomes "/x.png" inside the "appimages" directory. Images are
                            // written straight to that directory, not to "tmp".
                            String imagespath = aFileName.substring(aFileName.indexOf("/"));
                            InputStream in = urlConnection.getInputStream();
                            byte[] buf = readBytes(in);
                            // A body shorter or longer than the announced length stops the chain
                            // without writing the file.
                            if (buf.length != filesize) {
                                //something went wrong
                                Log.e("taltero", "data too short " + aFileName);
                                // Together with myerror this ends the chain, because the test
                                // below then finds no next file.
                                currentfile = 1000;
                                myerror = true;
                            } else {
                                //write it to internal file
                                writeAnImage(buf, imagespath, false);
                            }
                        } else {
                            InputStream in = urlConnection.getInputStream();
                            byte[] buf = readBytes(in);
                            String s = new String(buf);
                            if (buf.length != filesize) {
                                //something went wrong
                                Log.e("taltero", "data too short " + aFileName);
                                currentfile = 1000;
                                myerror = true;
                            } else {
                                //write it to internal file
                                if (aFileName.contains("cat")) {
                                    // Category files are shuffled before storing, as installData
                                    // does for the bundled copies.
                                    writeAFile(shuffleString(s), aFileName, true);
                                } else {
                                    writeAFile(s, aFileName, true);
                                }


                                // The new image date list is compared with the copy in "data".
                                // That copy still holds the previous version, because this
                                // download was written to "tmp".
                                if (aFileName.contains("dbimagedates")) {
                                    //check which files are needed/new
                                    String localimagedates = readAFile("dbimagedates.txt");
                                    String[] ioli = s.split("\n");
                                    int i;
                                    for (i = 0; i < ioli.length; i++) {
                                        // This is a substring test on the whole old file. A line
                                        // counts as new only if its exact text appears nowhere in
                                        // the old list, and for a new line such as "img1|5" the
                                        // part before the bar, "img1", is queued.
                                        if (!(localimagedates.contains(ioli[i]))) {
                                            Log.d("image needed", ioli[i]);
                                            String[] entry = ioli[i].split("\\|");
                                            imagesNeededList.add(entry[0]);
                                        }
                                    }
                                }
                            }
                        }

                        Log.d("taltero", "Finished");
                        //update progress bar
                        currentfile++;
                        numfiles = filesList.size();
                        if ((currentfile < numfiles) && (!myerror)) {
                            // The next request starts on a new thread before the progress update
                            // is posted, so the UI may show a count that is already behind.
                            downloadAFile();

                            Runnable myrunnable = () -> {
                                // For example, after 3 of 17 files the bar shows 3/17, about 0.18.
                                float prog = (float) currentfile / (float) numfiles;
                                progview.setProgress(prog);
                            };
                            myMainActivity.runOnUiThread(myrunnable);

                        } else {
                            if (!myerror) {
                                //use downloaded files from now on (move them into data directory)
                                File datadir = new File(myMainActivity.getFilesDir(), "data");
                                File downloaddir = new File(myMainActivity.getFilesDir(), "tmp");
                                // The old "data" directory is removed first so that "tmp" can be
                                // renamed into its place.
                                deleteFilesDir(false);//delete old files
                                downloaddir.renameTo(datadir);
                                needed = false;
                                Log.e("taltero", "download moved");
                                // The question lists are reordered only after the downloaded files
                                // are in "data", where setHighPriorities reads them.
                                setHighPriorities();
                                writeNeededImages();
                            }

                            // The progress view and alert are touched only through runOnUiThread,
                            // since Android views must be changed on the UI thread.
                            Runnable myrunnable = () -> {
                                progview.setProgress(1);
                                myMainActivity.hideDownloadAlert();
                            };
                            myMainActivity.runOnUiThread(myrunnable);
                        }
                    } else {
                        // A non-200 reply marks an error and closes the alert, leaving the old
                        // "data" directory in place.
                        myerror = true;

                        Runnable myrunnable = () -> {
                            progview.setProgress(1);
                            myMainActivity.hideDownloadAlert();          //the server refused the file
                        };
                        myMainActivity.runOnUiThread(myrunnable);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    Runnable myrunnable = () -> {
                        progview.setProgress(1);
                        myMainActivity.hideDownloadAlert();          //something went wrong
                    };

                    myMainActivity.runOnUiThread(myrunnable);

                    myerror = true;
                }
            }
        }.start();

    }

    private static String readAFile(String filename) {
        return readAFile(filename, "data");

    }

    /**
     * Creates the directory if needed and returns "" when the file is absent or cannot be read, so
     * callers test the length rather than null.
     */
    private static String readAFile(String filename, String dirname) {
        String s = "";
        File fileDir = new File(myMainActivity.getFilesDir(), dirname);
        fileDir.mkdirs();
        File readfile = new File(fileDir, filename);

        if (readfile.exists()) {
            try {
                FileInputStream fin = new FileInputStream(readfile);
                int size = fin.available();
                byte[] buffer = new byte[size];
                fin.read(buffer);
                fin.close();
                s = new String(buffer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    /**
     * With tmp false the file goes to "appimages"; with true it goes to "tmpimages". It deletes
     * any existing file first so the new bytes replace it fully.
     */
    private static void writeAnImage(byte[] data, String filename, boolean tmp) {
        File targetFile;
        if (tmp) {
            File fileDir = new File(myMainActivity.getFilesDir(), "tmpimages");
            fileDir.mkdirs();
            targetFile = new File(fileDir, filename);
        } else {
            File fileDir = new File(myMainActivity.getFilesDir(), "appimages");
            fileDir.mkdirs();
            targetFile = new File(fileDir, filename);
        }

        targetFile.delete();
        try {
            FileOutputStream fos = new FileOutputStream(targetFile);
            fos.write(data);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("File", targetFile.getAbsolutePath() + " > " + targetFile.length());
    }

    /**
     * Chooses "tmp" for downloads in progress and "data" for files in use.
     */
    private static void writeAFile(String content, String filename, boolean tmp) {
        if (tmp) {
            writeAFile(content, filename, "tmp");
        } else {
            writeAFile(content, filename, "data");
        }
    }

    /**
     * Writes the string's bytes in the platform default charset, the same one readAFile decodes
     * with.
     */
    private static void writeAFile(String content, String filename, String dirname) {
        File fileDir = new File(myMainActivity.getFilesDir(), dirname);
        fileDir.mkdirs();
        File targetFile = new File(fileDir, filename);

        targetFile.delete();
        try {
            FileOutputStream fos = new FileOutputStream(targetFile);

            fos.write(content.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("File", targetFile.getAbsolutePath() + " > " + targetFile.length());
    }


    /**
     * Returns the ids in jsonArray that are not in oldList and removes the matched ids from
     * oldList. For example, [a,b,c] against [b,d] returns [a,c] and leaves oldList as [d].
     */
    private static List<String> getDeltaList(JSONArray jsonArray, List<String> oldList) {
        String id;
        List<String> deltaList = new ArrayList();

        for (int i = 0; i < jsonArray.length(); i++) {
            id = jsonArray.optString(i, "");
            if (!oldList.contains(id)) {  //not in oldlist
                deltaList.add(id);
            } else {
                oldList.remove(id);
            }
        }

        //deltalist contains all new questions, olglist contains all removed questions
        return deltaList;
    }

    //moves marked and newly added questions of each category towards the front of its question list
    private static void setHighPriorities() {
        //read the index file from local storage
        String indexstring = readAFile("dblistA.txt");
        JSONObject jObject;
        try {
            // An empty or malformed index file gives an empty object, so no question carries a
            // marker.
            jObject = new JSONObject(indexstring);
        } catch (JSONException e2) {
            e2.printStackTrace();
            jObject = new JSONObject();
        }

        List<String> deltaList = new ArrayList();
        // The keys of the index object are saved below as the list compared on the next run.
        JSONArray editList = jObject.names();

        //save list for checking next time
        String mylist = editList.toString();
        // For example ["a","b"] becomes a,b once quotes, brackets and spaces are removed.
        mylist = mylist.replaceAll("\"", "");
        mylist = mylist.substring(1, mylist.length() - 1); //remove brackets [ ]
        mylist = mylist.replaceAll(" ", ""); //remove spaces

        String oldlist = readAFile("last", "perm");


        //content of length 1 or less is treated as an empty list
        if (oldlist.length() > 1) {
            String[] listlocal = oldlist.split(",");
            deltaList = getDeltaList(editList, new ArrayList(Arrays.asList(listlocal)));
        }
        // The current keys are saved only after the delta was computed from the previous list.
        writeAFile(mylist, "last", "perm");

        String id;

        // Only categories 2 to 8 are reordered here, each using the marker number from
        // getHighPrioritySub.
        for (int i = 2; i < 9; i++) {
            String gotom = i + "," + getHighPrioritySub(i) + ",";//marker of this category, e.g. "2,248,"

            //read questionlist for this category into a string
            String filename = "dbcat" + i + "n.txt";
            String questionsstring = readAFile(filename);
            questionsstring = questionsstring.replaceAll(" ", ""); //remove spaces
            String[] qs = questionsstring.split(",");
            List<String> questionList = new ArrayList(Arrays.asList(qs));

            //list which contains the questions to move forward
            List<String> InsertList = new ArrayList();

            for (int k = 0; k < qs.length; k++) {
                id = qs[k].trim();
                // A question moves forward if its index entry contains this category's marker, or
                // if its id is new since the last saved key list.
                if (jObject.optString(id, "").contains(gotom)) {//question carries the marker of this category
                    InsertList.add(id);
                } else if (questionList.contains(id)) { //found in question list
                    if (deltaList.contains(id)) {
                        InsertList.add(id);
                    }
                }
            }
            int len = InsertList.size();
            if (len > 0) {
                //shuffle the order
                Random rand = new Random();
                int m, l;
                for (int k = 0; k < len; k++) {
                    m = rand.nextInt(len);
                    l = rand.nextInt(len);
                    id = InsertList.get(m);
                    InsertList.remove(m);
                    InsertList.add(l, id);
                }
                //insert at every fifth position
                int hh = 5; //insert after
                // Each chosen id moves to position 5, 10, 15 and so on. With 12 questions and 3
                // ids, the first goes to 5, the second to 10, then hh is 15, which is at least 12,
                // so the loop stops and the third keeps its place.
                for (int k = 0; k < InsertList.size(); k++) {
                    id = InsertList.get(k);
                    questionList.remove(id);
                    questionList.add(hh, id);
                    hh = hh + 5;
                    if (hh >= questionList.size()) {
                        break;
                    }
                }
                // The list is written back in the same comma format the category files were read
                // in.
                mylist = questionList.toString();
                mylist = mylist.substring(1, mylist.length() - 1); //remove brackets [ ]
                mylist = mylist.replaceAll(" ", ""); //remove spaces

                //write new question list
                writeAFile(mylist, filename, false);

            }
        }
    }

    /**
     * Deletes only the plain files directly inside "tmp" or "data", then the directory, which
     * File.delete removes only when it is empty.
     */
    private static void deleteFilesDir(boolean temp) {
        //delete all files in dir and the dir itself
        File fp;
        if (temp) {
            fp = new File(myMainActivity.getFilesDir(), "tmp");
        } else {
            fp = new File(myMainActivity.getFilesDir(), "data");
        }
        if (fp.exists()) {
            String[] flistStr = fp.list();
            for (int i = 0; i < flistStr.length; i++) {
                File curFile = new File(fp, flistStr[i]);
                curFile.delete();

            }
            fp.delete();
        }
    }


    /**
     * First places even-position entries at the end and odd-position entries at the front, so
     * "a,b,c,d" gives [d,b,a,c]. It then makes three random moves per entry and joins the list
     * with commas. Spaces inside entries are removed too.
     */
    public static String shuffleString(String ss) {

        Random rand = new Random();
        String[] ls = ss.split(",");
        int length = ls.length;
        List<String> retLi = new ArrayList<String>();

        int k;
        for (k = 0; k < length; k++) {
            String s = ls[k];

            if (k % 2 == 0) {
                retLi.add(s); //alternatively above or beneath
            } else {
                retLi.add(0, s);
            }
        }

        //make some rotations
        int m, l;
        int len = length * 3;
        for (k = 0; k < len; k++) {
            m = rand.nextInt(length);
            l = rand.nextInt(length);
            String s = retLi.get(m);
            retLi.remove(m);
            retLi.add(l, s);
        }
        String mystring = retLi.toString();
        mystring = mystring.replaceAll(" ", "");
        // The length is taken after spaces are removed, so the substring cuts exactly the
        // brackets.
        final int le = mystring.length();
        mystring = mystring.substring(1, le - 1);
        Log.e("shuffled", le + ": " + mystring);
        return mystring;
    }

    /**
     * Reads text line by line, dropping line endings unless keepNewLines is set. On an IOException
     * it returns the text read so far.
     */
    private static String readStream(InputStream is, boolean keepNewLines) {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = null;

        try {
            r = new BufferedReader(new InputStreamReader(is));

            for (String line = r.readLine(); line != null; line = r.readLine()) {
                if (keepNewLines) {
                    sb.append(line).append(newLine);
                } else {
                    sb.append(line);
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Collects the whole stream into memory in 1024-byte steps. On an exception it returns a
     * one-byte array, which then fails the callers' length check for any other expected size.
     */
    private static byte[] readBytes(InputStream inputStream) {
        // this dynamically extends to take the bytes you read
        try {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            // this is storage overwritten on each iteration with bytes
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            // we need to know how may bytes were read to write them to the byteBuffer
            int len;
            while ((len = inputStream.read(buffer)) > 0) {
                byteBuffer.write(buffer, 0, len);
            }
            // and then we can return your byte array.
            return byteBuffer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[1];
        }
    }


    /**
     * Gives the fixed number that, with the category number, forms a category's marker in
     * setHighPriorities, for example "2,248,". Categories without a case give -1.
     */
    private static int getHighPrioritySub(int i) {

        int highsubnum;
        switch (i) {
            case 2:
                highsubnum = 248;
                break;
            case 3:
                highsubnum = 252;
                break;
            case 4:
                highsubnum = 251;
                break;
            case 5:
                highsubnum = 249;
                break;
            case 6:
                highsubnum = 250;
                break;
            case 7:
                highsubnum = 253;
                break;
            case 8:
                highsubnum = 255;
                break;
            case 9:
                highsubnum = 254;
                break;
            default:
                highsubnum = -1;
        }

        return highsubnum;
    }


}
