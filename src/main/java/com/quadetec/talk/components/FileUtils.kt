/*
 * Static helpers for the app's own storage. Recordings are .wav files named after their title in
 * the external Music directory, and the helpers build their paths, list them, delete them and
 * report their state. Cache helpers measure and delete the internal cache directory together with
 * the external "thumbnail" directory. getRecordingPath creates the Music directory when needed,
 * which restores it after clearMusicFiles has deleted it. Most failures are caught and turned into
 * false, "0 Bytes" or 0 rather than thrown.
 */
package com.quadetec.talk.components

import android.content.Context
import android.os.Build
import android.os.Environment
import androidx.annotation.RequiresApi
import model.RecordingItem
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.attribute.BasicFileAttributes
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.log10
import kotlin.math.pow

abstract class FileUtils {

    companion object {

        private val TAG: String = javaClass.simpleName

        /**
         * Returns false if the path cannot be built, the file does not exist, or the deletion
         * fails or throws.
         */
        fun deleteRecording(context: Context, title: String): Boolean {
            var result = false
            try {
                val file = File(getRecordingPath(context, title))
                val path = file.absolutePath
                result = deleteRecursive(path)
            } catch (e: Exception) {
            }
            return result
        }

        fun clearCache(context: Context) {
            try {
                val cacheFile = context.cacheDir // Internal
                val thumbnailFile = context.getExternalFilesDir("thumbnail") // External

                // Each directory is deleted itself, not only its contents.
                cacheFile?.let {
                    deleteRecursive(cacheFile.absolutePath)
                }

                thumbnailFile?.let {
                    deleteRecursive(thumbnailFile.absolutePath)
                }

            } catch (e: Exception) {
            }
        }

        /**
         * Deletes children depth-first and then the entry itself. It stops at the first child that
         * cannot be deleted and returns false, leaving the remaining children and the parent in
         * place.
         */
        private fun deleteRecursive(file: String): Boolean {
            val fileOrDirectory = File(file)

            if (fileOrDirectory.isDirectory) {
                val list = fileOrDirectory.list()
                if (list != null) {
                    for (i in list.indices) {
                        val result = deleteRecursive(fileOrDirectory.toString() + "/" + list[i])
                        if (!result) return false
                    }
                }
            }
            return fileOrDirectory.delete()
        }

        /**
         * Removes the whole Music directory, and with it every recording.
         */
        fun clearMusicFiles(context: Context): Boolean {
            var result = false
            try {
                val file = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC)
                file?.let {
                    val path = it.absolutePath
                    result = deleteRecursive(path)
                }
            } catch (e: Exception) {
            }
            return result
        }

        /**
         * Returns an empty string when the external Music directory is unavailable. For the title
         * "memo" the path ends in "/memo.wav".
         */
        fun getRecordingPath(context: Context, title: String): String {

            var path = ""
            val mediaDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC)
            if (mediaDir != null) {
                mediaDir.mkdirs()
                path = "${mediaDir.absolutePath}/${title}.wav"
            }
            return path
        }

        fun getRecordingState(context: Context, title: String): String? {
            val musicDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC)
            return getMediaState(musicDir, "$title.wav")
        }

        /**
         * Adds up the byte sizes of both cache directories, then formats the total with
         * formatSize.
         */
        fun getCacheSize(context: Context): String? {
            val cacheFile = context.cacheDir // Internal
            val thumbnailFile = context.getExternalFilesDir("thumbnail") // External
            var size = 0L

            size += directorySize(cacheFile!!)

            thumbnailFile?.let {
                size += directorySize(thumbnailFile)
            }

            return formatSize(size)
        }

        /**
         * Sums file lengths recursively. A directory that cannot be listed, or an entry that is
         * neither a file nor a directory, counts as 0.
         */
        private fun directorySize(directory: File): Long {
            val files = directory.listFiles()
            var length: Long = 0
            files?.let {
                for (file in files) {
                    length += if (file != null && file.isDirectory) directorySize(file)
                    else if (file != null && file.isFile) file.length()
                    else 0
                }
            }
            return length
        }

        fun listRecordings(context: Context): ArrayList<RecordingItem> {
            val recordings = ArrayList<RecordingItem>()

            val simpleDateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.getDefault())

            val file = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC)
            file?.let {
                // walk() visits subdirectories too, so .wav files nested below Music are also
                // listed.
                val fileList = it.walk()
                fileList?.let {
                    for (item in fileList) {
                        if (item.name.endsWith(".wav")) {
                            val title = item.nameWithoutExtension
                            // Integer division gives whole kilobytes, so a 5000-byte file counts
                            // as 4.
                            val size = item.length() / 1024L
                            val fileSize = FileSizeFormatter().format(size.toFloat())
                            val dateTime = getFileTime(item)
                            val state = "state_idle"
                            // Masking with Int.MAX_VALUE clears the sign bit, so the id is never
                            // negative. For example, a hash of -5 becomes 2147483643.
                            val recItem = RecordingItem(id = title.hashCode() and Int.MAX_VALUE, title, fileSize, dateTime, state)
                            // Skips any item that RecordingItem's equality treats as already
                            // added. Each new item starts in the "state_idle" state.
                            if (!recordings.contains(recItem)) recordings.add(recItem)
                        }
                    }
                }

            }

            return recordings
        }


        fun isExternalStorageMounted(): Boolean {
            return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        @Throws(IOException::class)
        private fun getCreationTime(file: File): Long {
            val attributes = Files.readAttributes(file.toPath(), BasicFileAttributes::class.java)
            val creationTime = attributes.creationTime()
            return creationTime.toMillis()
        }

        /**
         * Uses the creation time on API 26 and above and the last-modified time below that.
         * Returns 0 if reading the attributes throws.
         */
        private fun getFileTime(file: File): Long {

            try {
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) getCreationTime(file)
                else file.lastModified()

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return 0L
        }

        /**
         * Checks the storage mount first, so "sd_card_not_available" wins even when the file
         * exists. Otherwise the result depends on whether the path is a regular file.
         */
        private fun getMediaState(baseFolder: File?, mediaFile: String): String? {
            var path = ""
            baseFolder?.let { path = "${it.absolutePath}/$mediaFile" }
            var result = ""

            if (isExternalStorageMounted()) {
                val file = File(path)

                if (file.isFile) {
                    result = "media_available"
                } else {
                    result = "media_not_available"
                }
            } else {
                result = "sd_card_not_available"
            }

            return result
        }

        /**
         * The unit index is the base-1024 logarithm rounded down. For 1536 bytes the index is 1,
         * so the result is "1.5 KB". For 500 bytes the index is 0, so the result is "500 Bytes".
         * Sizes of zero or less return "0 Bytes" early.
         */
        private fun formatSize(size: Long): String {
            if (size <= 0) {
                return "0 Bytes"
            } else {
                val units = arrayOf("Bytes", "KB", "MB", "GB", "TB")
                val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
                return DecimalFormat("#,##0.#").format(size.toDouble() / 1024.0.pow(digitGroups.toDouble())) + " " + units[digitGroups]
            }
        }

    }

}
