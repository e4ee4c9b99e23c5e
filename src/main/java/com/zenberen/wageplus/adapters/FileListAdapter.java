/*
 * Lists either local files or Drive backups in the same row_file layout. The first constructor
 * fills only files, the second only backups, and its isDriveList argument is never read. getView
 * checks which list is set and fills name, path, modified time and size from it, sending sizes
 * through formatFileSize and times through the two date formatters.
 */
package com.zenberen.wageplus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenberen.wageplus.R;
import com.zenberen.wageplus.others.DriveFileInfo;

import java.io.File;
import java.text.CharacterIterator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class FileListAdapter extends ArrayAdapter {

	private LayoutInflater inflater;
	Context context;
	File currentFile;

	List<File> files;
	List<DriveFileInfo> backups;
	DriveFileInfo currentBackup;

	public FileListAdapter(Context context, List<File> files) {
		super(context, 0, files);
		this.context=context;
		this.files =files;
	
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	//overloading

	public FileListAdapter(Context context, List<DriveFileInfo> backups,boolean isDriveList) {
		super(context, 0, backups);
		this.context=context;
		this.backups =backups;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	//this method formats date and converts to string
	private String formatTimestamp(com.google.api.client.util.DateTime creationTime) {
		SimpleDateFormat googleDriveDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		googleDriveDateFormat.setTimeZone(TimeZone.getTimeZone("UTC")); // Set to UTC

		Date date;
		try {
			date = googleDriveDateFormat.parse(creationTime.toString() ); // Parse the timestamp
		} catch (ParseException e) {
			date = new Date(); // fall back to the current date
		}

		SimpleDateFormat desiredFormat = new SimpleDateFormat("MMM dd yyyy - hh:mm aa"); // Desired format
		return desiredFormat.format(date);
	}
	/**
	 * Takes milliseconds since the epoch, as File.lastModified returns, and uses the same display
	 * format as formatTimestamp.
	 */
	private String formatDate(Long Timestamp) {

		SimpleDateFormat desiredFormat = new SimpleDateFormat("MMM dd yyyy - hh:mm aa"); // Desired format
		return desiredFormat.format(new Date(Timestamp));
	}


	//method to format file size
	public static String formatFileSize(long size) {
		if (-1000 < size && size < 1000) {
			return size + " B";
		}
		CharacterIterator ci = new StringCharacterIterator("kMGTPE");
		while (size <= -999_950 || size >= 999_950) {
			size /= 1000;
			ci.next();
		}
		return String.format("%.1f %cB", size / 1000.0, ci.current());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.row_file, parent, false);
		}

		ImageView rowIcon = (ImageView)convertView.findViewById(R.id.imgFile);
		TextView name = (TextView)convertView.findViewById(R.id.tvName);
		TextView path = (TextView)convertView.findViewById(R.id.tvPath);
		TextView modified = (TextView)convertView.findViewById(R.id.tvModified);
		TextView fileSize = (TextView)convertView.findViewById(R.id.tvFileSize);

		// Only one of the two lists is set per instance, so at most one of these branches runs.
		if(files != null){
            currentFile = files.get(position);
			name.setText(currentFile.getName());
			path.setText(currentFile.getAbsolutePath());
			modified.setText( formatDate( currentFile.lastModified() ) );
			if(currentFile.isDirectory()){
				// Folders show no size.
				rowIcon.setImageDrawable( context.getResources().getDrawable( R.drawable.ic_folder_24 ) );
				fileSize.setText("");
			}else{
				rowIcon.setImageDrawable( context.getResources().getDrawable( R.drawable.ic_file_24 ));
				fileSize.setText(formatFileSize(currentFile.length()));
			}
		}
		if(backups != null){
			currentBackup = backups.get(position);
			name.setText(currentBackup.getName());
			path.setText(currentBackup.getFileId());
			modified.setText( formatTimestamp( currentBackup.getModifiedTime() ) );
			fileSize.setText(formatFileSize(currentBackup.getSize()));

		}

		convertView.setClickable(false);
		return convertView;
	}

}
