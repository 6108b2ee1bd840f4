/*
 * Holds one download's settings and progress, mapped by ORMLite to a table through its
 * @DatabaseField columns and passed between components as a Parcelable. FileDownloader reads url,
 * retryUrl, name, targetFolder, extension and downType, and writes fileState, totalSize and
 * downloadSize while it runs. writeToParcel, the Parcel constructor and readFromParcel must keep
 * the same field order and types, or values land in the wrong fields; json is neither stored nor
 * parceled.
 */
package com.jalmelio.downloader;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.entity.NotificationType;
import com.jalmelio.downloader.entity.Priority;

import java.util.Arrays;
import java.util.List;

public class FileEntity implements Parcelable {

	/**
	 * Rebuilds entities from parcels through the Parcel constructor.
	 */
	public static final Creator<FileEntity> CREATOR = new Creator<FileEntity>() {
		@Override
		public FileEntity createFromParcel(Parcel in) {
			return new FileEntity(in);
		}

		@Override
		public FileEntity[] newArray(int size) {
			return new FileEntity[size];
		}
	};

	/**
	 * Primary key of the table.
	 */
	@DatabaseField(columnName = "id", id = true)
	public String id;

	@DatabaseField(columnName = "url")
	public String url;

	@DatabaseField(columnName = "name")
	public String name;

	/**
	 * FileDownloader appends name to this path directly, so it has to end with a separator.
	 */
	@DatabaseField(columnName = "target_folder")
	public String targetFolder = Constants.JALMELIO_DOWNLOAD_FOLDER_COMMON_FILE;

	@DatabaseField(columnName = "notification_title")
	public String notification_title;

	/**
	 * Enums here are stored by constant name, so renaming a constant breaks reading older rows.
	 */
	@DatabaseField(columnName = "notification_type", dataType = DataType.ENUM_TO_STRING)
	public NotificationType notificationType = NotificationType.NO;

	@DatabaseField(columnName = "notification_id")
	public long notification_id;

	@DatabaseField(columnName = "auto_open")
	public boolean autoOpen = false;

	/**
	 * Expected final size in bytes: on a 206 answer the bytes already on disk plus the body
	 * length, otherwise the body length alone.
	 */
	@DatabaseField(columnName = "total_size")
	public long totalSize;

	@DatabaseField(columnName = "cover_download")
	public boolean coverDownload = false;

	@DatabaseField(columnName = "icon_url")
	public String iconUrl;

	@DatabaseField(columnName = "package_name")
	public String packageName;

	/**
	 * Bytes in the .tmp file so far, including any resumed part; reaching totalSize marks
	 * completion.
	 */
	@DatabaseField(columnName = "download_size")
	public long downloadSize;

	/**
	 * Also the stop signal for FileDownloader's write loop, which runs only while this is
	 * STATE_DOWNLOADING.
	 */
	@DatabaseField(dataType = DataType.ENUM_TO_STRING, columnName = "file_state")
	public FileState fileState = FileState.STATE_UNKNOW;

	/**
	 * Final file suffix without the dot, since renameFile adds it; AD_BROADCAST downloads may
	 * replace it from the response MIME type.
	 */
	@DatabaseField(columnName = "extension")
	public String extension;

	@DatabaseField(columnName = "down_type", dataType = DataType.ENUM_TO_STRING)
	public DownType downType = DownType.OTHER;

	@DatabaseField(dataType = DataType.ENUM_TO_STRING, columnName = "priority")
	public Priority priority = Priority.NORMAL;

    @DatabaseField(columnName = "create_time")
    public long createRecordTime;
	
	/**
	 * Not annotated and not written to the parcel, so it survives neither storage nor transfer.
	 */
	public String json;

    @DatabaseField(columnName = "need_Toast")
    public boolean needToast;

	/**
	 * Splits a comma-separated tracking string into a fixed-size list; "a,b" gives two entries,
	 * and split drops trailing empty entries, so "a,b," also gives two.
	 */
	public List<String> getDownAndInstallTrackingList(String tracking){
		return Arrays.asList(tracking.split(","));
	}

    @DatabaseField(columnName = "ad_place_id")
    public String adPlaceId;

    @DatabaseField(columnName = "down_tracking")
    public String downTracking;

	@DatabaseField(columnName = "install_tracking")
	public String installTracking;

	@DatabaseField(columnName = "report_json")
	public String stringReportJson;

    @DatabaseField(columnName = "report_method")
    public String reportMethod = "get";

    /**
     * Fallback URL used by FileDownloader's THEME retries.
     */
    @DatabaseField(columnName = "retry_url")
    public String retryUrl;

	@DatabaseField(columnName = "notification_icon_id")
	public int notification_icon_id;

	public FileEntity() {

	}

	/**
	 * Reads fields in exactly writeToParcel's order; each enum is rebuilt with valueOf from its
	 * written name.
	 */
	protected FileEntity(Parcel in) {
		this.id = in.readString();
		this.url = in.readString();
		this.name = in.readString();
		this.targetFolder = in.readString();
		this.notification_title = in.readString();
		this.notificationType = NotificationType.valueOf(in.readString());
		this.notification_id = in.readLong();
		this.autoOpen = in.readByte() != 0;
		this.totalSize = in.readLong();
		this.coverDownload = in.readByte() != 0;
		this.iconUrl = in.readString();
		this.packageName = in.readString();
		this.downloadSize = in.readLong();
		this.fileState = FileState.valueOf(in.readString());
		this.extension = in.readString();
		this.downType = DownType.valueOf(in.readString());
		this.priority = Priority.valueOf(in.readString());
		this.createRecordTime = in.readLong();
		this.needToast = in.readByte() != 0;
		this.adPlaceId = in.readString();
		this.downTracking = in.readString();
		this.installTracking = in.readString();
		this.stringReportJson = in.readString();
		this.reportMethod = in.readString();
		this.retryUrl = in.readString();
		this.notification_icon_id = in.readInt();
	}

	/**
	 * None of the fields is a file descriptor, so this is 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * notificationType, fileState, downType and priority must be non-null, since name() is called
	 * on each; booleans go as one byte, 1 or 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.url);
		dest.writeString(this.name);
		dest.writeString(this.targetFolder);
		dest.writeString(this.notification_title);
		dest.writeString(this.notificationType.name());
		dest.writeLong(this.notification_id);
		dest.writeByte((byte) (this.autoOpen ? 1 : 0));
		dest.writeLong(this.totalSize);
		dest.writeByte((byte) (this.coverDownload ? 1 : 0));
		dest.writeString(this.iconUrl);
		dest.writeString(this.packageName);
		dest.writeLong(this.downloadSize);
		dest.writeString(this.fileState.name());
		dest.writeString(this.extension);
		dest.writeString(this.downType.name());
		dest.writeString(this.priority.name());
		dest.writeLong(this.createRecordTime);
		dest.writeByte((byte) (this.needToast ? 1 : 0));
		dest.writeString(this.adPlaceId);
		dest.writeString(this.downTracking);
		dest.writeString(this.installTracking);
		dest.writeString(this.stringReportJson);
		dest.writeString(this.reportMethod);
		dest.writeString(this.retryUrl);
		dest.writeInt(this.notification_icon_id);
	}

	/**
	 * Refills this existing instance in place, in the same order as the Parcel constructor.
	 */
	public void readFromParcel(Parcel in) {
		this.id = in.readString();
		this.url = in.readString();
		this.name = in.readString();
		this.targetFolder = in.readString();
		this.notification_title = in.readString();
		this.notificationType = NotificationType.valueOf(in.readString());
		this.notification_id = in.readLong();
		this.autoOpen = in.readByte() != 0;
		this.totalSize = in.readLong();
		this.coverDownload = in.readByte() != 0;
		this.iconUrl = in.readString();
		this.packageName = in.readString();
		this.downloadSize = in.readLong();
		this.fileState = FileState.valueOf(in.readString());
		this.extension = in.readString();
		this.downType = DownType.valueOf(in.readString());
		this.priority = Priority.valueOf(in.readString());
		this.createRecordTime = in.readLong();
		this.needToast = in.readByte() != 0;
		this.adPlaceId = in.readString();
		this.downTracking = in.readString();
		this.installTracking = in.readString();
		this.stringReportJson = in.readString();
		this.reportMethod = in.readString();
		this.retryUrl = in.readString();
		this.notification_icon_id = in.readInt();
	}
}
