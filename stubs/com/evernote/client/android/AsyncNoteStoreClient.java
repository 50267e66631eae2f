// Stand-in for the Evernote Android SDK 1.1 AsyncNoteStoreClient: createNote keeps, in Context.getExternalFilesDir("evernote"), the note's ENML content as "<title>.enml" and each resource's bytes under its file name.
package com.evernote.client.android;

import com.evernote.edam.type.Note;
import com.evernote.edam.type.Resource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AsyncNoteStoreClient {

	private final File mFolder;

	AsyncNoteStoreClient(File folder) {
		mFolder = folder;
	}

	public void createNote(Note note, OnClientCallback<Note> callback) throws IOException {
		write(new File(mFolder, note.getTitle() + ".enml"), note.getContent().getBytes("UTF-8"));
		for (Resource resource : note.getResources()) {
			write(new File(mFolder, resource.getAttributes().getFileName()), resource.getData().getBody());
		}
	}

	private static void write(File file, byte[] bytes) throws IOException {
		OutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
	}
}
