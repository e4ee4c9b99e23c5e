/*
 * Wraps each blocking Drive request in Tasks.call on one single-thread executor. Calls therefore
 * run off the calling thread, one after another in the order submitted, and the caller gets a Task
 * that fails with whatever the request threw. createFolder and findFolder yield the folder id that
 * uploadFile and listFiles take as parentId or folderId, with null meaning the Drive root. Results
 * are copied into DriveFileInfo objects.
 */
package com.zenberen.wageplus.others;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Performs folder and file operations on Google Drive via the REST API on a background executor.
 */
public class DriveService {

    /**
     * Every method shares this executor, so a slow upload delays a later list or download.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Drive drive;

    /**
     * Folder MIME type, used both to create folders and to filter the search in findFolder.
     */
    public static String folderMimeType = "application/vnd.google-apps.folder";

    /**
     * Creates an instance of {@link DriveService}.
     *
     * @param driveService an authorized Drive client service.
     */
    public DriveService(Drive driveService) {
        this.drive = driveService;
    }

    public Task<DriveFileInfo> createFolder(String folderName, String parentId)
    {
        return Tasks.call(executor, () -> {
            DriveFileInfo info = new DriveFileInfo();

            // "root" is Drive's alias for the top of My Drive, used when no parent is given.
            List<String> parents = Collections.singletonList(parentId == null ? "root" : parentId);

            File metadata = new File()
                    .setParents(parents)
                    .setMimeType(folderMimeType)
                    .setName(folderName);

            // This sends metadata only, with no content, which creates an empty folder; only its
            // id is copied into the result.
            File googleFile = drive.files().create(metadata).execute();

            if (googleFile == null)
            {
                // Throwing inside the callable fails the Task, so callers see one error path
                // instead of a later NullPointerException.
                throw new IOException("Null result when requesting file creation.");
            }
            info.setFileId(googleFile.getId());

            return info;
        });
    }


    public Task<DriveFileInfo> uploadFile(final java.io.File file, String mimeType, final String fileName, String parentId)
    {
        return Tasks.call(executor, new Callable<DriveFileInfo>() {
            @Override
            public DriveFileInfo call() throws IOException {
                List<String> parents = Collections.singletonList(parentId == null ? "root" : parentId);
                File metadata = new File()
                        .setParents(parents)
                        .setMimeType(mimeType)
                        .setName(fileName);

                // FileContent reads the local file as the upload body with the given MIME type;
                // the returned info carries the new id and name.
                FileContent fileContent = new FileContent(mimeType, file);
                File googleFile = drive.files().create(metadata, fileContent).execute();

                DriveFileInfo info = new DriveFileInfo();
                info.setFileId(googleFile.getId());
                info.setName(googleFile.getName());
                return info;
            }
        });
    }

    public Task<Void> downloadFile(java.io.File fileSavePath, String fileId)
    {
        return Tasks.call(executor, () -> {
            // try-with-resources closes the stream even when the download throws; an existing file
            // at the path is overwritten from the start.
            try (FileOutputStream stream = new FileOutputStream(fileSavePath)) {
                drive.files().get(fileId).executeMediaAndDownloadTo(stream);
            }
            return null;
        });
    }

    public Task<DriveFileInfo> findFolder(String folderName)
    {
        return Tasks.call(executor, () -> {

            // Quotes and backslashes in the name are escaped for the Drive query
            String queryName = folderName == null ? null : folderName.replace("\\", "\\\\").replace("'", "\\'");

            // Searches the whole drive space by exact name, not within a parent. Only the first
            // page is read, and the first match wins when names repeat. With no match, the
            // returned DriveFileInfo has no id or name set. A null name is concatenated as the
            // text null.
            FileList result = drive.files().list()
                    .setQ("mimeType = '" + folderMimeType + "' " +
                            "and name = '" + queryName + "' ")
                    .setSpaces("drive")
                    .execute();

            DriveFileInfo info = new DriveFileInfo();

            if (result.getFiles().size() > 0)
            {
                info.setFileId(result.getFiles().get(0).getId());
                info.setName(result.getFiles().get(0).getName());
            }

            return info;
        });
    }

    public Task<List<DriveFileInfo>> listFiles(String folderId)
    {
        return Tasks.call(executor, new Callable<List<DriveFileInfo>>() {
            @Override
            public List<DriveFileInfo> call() throws IOException {
                String folIds;
                List<DriveFileInfo> files = new ArrayList<>();

                // Lists direct children only: the query matches files whose parents include this
                // id.
                folIds = folderId == null ? "root" : folderId;
                // Drive returns one page at a time; each next page token is followed until none is left.
                String pageToken = null;
                do {
                // nextPageToken has to be in the fields list, because a partial response omits it
                // otherwise and the loop would stop after the first page. Fields not listed come
                // back null.
                FileList res = drive.files().list()
                        .setQ("'" + folIds + "' in parents")
                        .setFields("nextPageToken, files(id, name,size,createdTime,modifiedTime,starred)")
                        .setPageToken(pageToken)
                        .setSpaces("drive").execute();
                for (int i = 0; i < res.getFiles().size();i++)
                {
                    DriveFileInfo driveFileInfo =  new DriveFileInfo();

                    driveFileInfo.setFileId(res.getFiles().get(i).getId());
                    driveFileInfo.setName(res.getFiles().get(i).getName());
                    // Size, times and starred may be absent from the response, so each is copied
                    // only when present.
                    if (res.getFiles().get(i).getSize() != null)
                    {
                        driveFileInfo.setSize(res.getFiles().get(i).getSize());
                    }
                    if (res.getFiles().get(i).getModifiedTime() != null)
                    {
                        driveFileInfo.setModifiedTime(res.getFiles().get(i).getModifiedTime());
                    }

                    if (res.getFiles().get(i).getCreatedTime() != null)
                    {
                        driveFileInfo.setCreatedTime(res.getFiles().get(i).getCreatedTime());
                    }

                    if (res.getFiles().get(i).getStarred() != null)
                    {
                        driveFileInfo.setStarred(res.getFiles().get(i).getStarred());
                    }

                    files.add(driveFileInfo);
                }
                pageToken = res.getNextPageToken();
                } while (pageToken != null);


                return files;
            }
        });


    }


}
