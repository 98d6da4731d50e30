/*
 * Holds the metadata and progress of one download entry as public mutable fields: identifiers,
 * names, URL, sizes, counters, a download mode, and server and subtitle endpoint strings. Items
 * are created only through the nested Builder. Its chained setters fill a staging copy of the same
 * fields, and build() hands that copy to the private constructor, which copies every value across.
 * After construction, callers read and change an item through its getters, its void setters or
 * direct field access, since every field is public. The selection flag isCheck is not part of the
 * Builder, so each built item starts unchecked. toString renders every field into one string.
 */
package kr.selmelor.smartcrew3down.data;

public class DownItem {
	/**
	 * Selects how an item is downloaded, and each constant carries a fixed int code: NOMAL_DOWN is
	 * 0 and GRID_DOWN is 1.
	 */
	public static enum DOWNLOAD_MDOE {
		NOMAL_DOWN (0),
		GRID_DOWN(1);
		
		private final int value;
		private DOWNLOAD_MDOE(int value) {
			this.value=value;
		}
		
		/**
		 * Returns the code passed in the constant's declaration, so GRID_DOWN.getValue() is 1; it
		 * does not rely on ordinal(), so reordering the constants keeps each code as long as the
		 * arguments stay.
		 */
		public int getValue() {
			return value;
		}
	}
	public int file_idx;
	public int category;
	public int board_idx;
	public int down_seq;
	public int down_complete=0;
	public String realname;
	public String fileName;
	public String fileUrl;
	public String title_img;
	public String play_time;
	public String encode_hash;
	public String fileSize2;
	public String down_reg_date;
	public String filepath;
	
	/**
	 * fileSize and download_size are long so values above 2,147,483,647 fit; fileSize2 is a
	 * separate String and nothing in this class derives it from fileSize.
	 */
	public long fileSize;
	public long download_size;    //down size
	public String requestFileName;
	
	/**
	 * The Builder has no such field, so the constructor never sets it and every built item starts
	 * false until setCheck is called.
	 */
	public boolean isCheck;
	
	public int total_count;
	public String user_id;
	/**
	 * Has a setter here and a setter in the Builder, but DownItem has no getter for it, so it is
	 * read through the public field.
	 */
	public int fileStorage;

	//grid download
	public int arrayNum;
	public DOWNLOAD_MDOE mode = DOWNLOAD_MDOE.NOMAL_DOWN;
	
    /**
     * These initial values, like every field initializer above, are replaced in the constructor by
     * the Builder's values, so a built item gets port "0" from the Builder default rather than the
     * empty string written here.
     */
    public String domain = "";
    public String port = "";
    public String server_filename = "";
    /**
     * The subtitle fields default to empty strings, not null, in both classes, so an item built
     * without subtitle data prints them as empty in toString rather than as "null".
     */
    public boolean is_subtitle = false;
    public String subtitle_filename = "";
    public String subtitle_domain = "";
    public String subtitle_port = "";
    public String subtitle_server_filename = "";
    public String subtitle_file_idx = "";
    public String subtitle_file_size = "";
	
	/**
	 * Private, so Builder.build() is the only way to make an item; it copies each Builder field
	 * one by one, so a field added to both classes also needs a line here or the item keeps its
	 * own initial value.
	 */
	private DownItem(Builder builder) {
		this.file_idx = builder.file_idx;
		this.realname = builder.realname;
	    this.fileName = builder.fileName;
	    this.fileUrl = builder.fileUrl;
	    this.fileSize = builder.fileSize;
	    this.fileSize2 = builder.fileSize2;
	    this.category = builder.category;
	    this.title_img = builder.title_img;
	    this.play_time = builder.play_time;
	    this.encode_hash = builder.encode_hash;
	    this.board_idx = builder.board_idx;
	    this.down_complete = builder.down_complete;
	    this.down_reg_date = builder.down_reg_date;
	    this.down_seq = builder.down_seq;
	    this.download_size = builder.download_size;
	    this.requestFileName = builder.requestFileName;
	    this.filepath = builder.filepath;
	    this.total_count = builder.total_count;
	    this.user_id = builder.user_id;
	    this.arrayNum = builder.arrayNum;
	    this.fileStorage = builder.fileStorage;
	    this.mode = builder.mode;
	    
	    this.domain = builder.domain;
	    this.port = builder.port;
	    this.server_filename = builder.server_filename;
	    this.is_subtitle = builder.is_subtitle;
	    this.subtitle_filename = builder.subtitle_filename;
	    this.subtitle_domain = builder.subtitle_domain;
	    this.subtitle_port = builder.subtitle_port;
	    this.subtitle_server_filename = builder.subtitle_server_filename;
	    this.subtitle_file_idx = builder.subtitle_file_idx;
	    this.subtitle_file_size = builder.subtitle_file_size;
	}
	
	public int getArrayNum() {
		return arrayNum;
	}
	
	/**
	 * Getter names do not always match the fields they read, e.g. getBoardIdx reads board_idx,
	 * getFileIdx reads file_idx and getTotalCnt reads total_count.
	 */
	public int getBoardIdx() {
		return board_idx;
	}
	
	public int getCategory() {
		return category;
	}
	/**
	 * Returns "" rather than null when setDomain was never called on the Builder, since the
	 * Builder's default is also an empty string.
	 */
	public String getDomain() {
		return domain;
	}
	
	public int getDown_complete() {
		return down_complete;
	}
	
	public String getDown_reg_date() {
		return down_reg_date;
	}
	
	public int getDown_seq() {
		return down_seq;
	}
	
	public long getDownload_size() {
		return download_size;
	}
	
	public String getEncode_hash() {
		return encode_hash;
	}
	
	public int getFileIdx() {
		return file_idx;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public String getFilePath() {
		return filepath;
	}
	
	public long getFileSize() {
		return fileSize;
	}
	
	public String getFileSize2() {
		return fileSize2;
	}
	
	public String getFileUrl() {
		return fileUrl;
	}
	
	public DOWNLOAD_MDOE getMode() {
		return mode;
	}
	
	public String getPlay_time() {
		return play_time;
	}
	
	public String getPort() {
		return port;
	}
	
	public String getRealname() {
		return realname;
	}
	
	public String getRequestFileName() {
		return requestFileName;
	}
	
	public String getServer_filename() {
		return server_filename;
	}
	
	public String getSubtitle_domain() {
		return subtitle_domain;
	}
	
	public String getSubtitle_file_idx() {
		return subtitle_file_idx;
	}
	
	public String getSubtitle_file_size() {
		return subtitle_file_size;
	}
	
	public String getSubtitle_filename() {
		return subtitle_filename;
	}
	
	public String getSubtitle_port() {
		return subtitle_port;
	}
	
	public String getSubtitle_server_filename() {
		return subtitle_server_filename;
	}
	
	public String getTitle_img() {
		return title_img;
	}
	
	public int getTotalCnt() {
		return total_count;
	}
	
	public String getUser_id() {
		return user_id;
	}
	
	public boolean isCheck() {
		return isCheck;
	}
	
	public boolean isIs_subtitle() {
		return is_subtitle;
	}

	/**
	 * These setters return void, unlike the Builder's; category, board_idx, fileUrl, fileSize,
	 * fileSize2, title_img, play_time and encode_hash have no setter and can only be changed
	 * through their public fields.
	 */
	public void setArrayNum(int arrayNum) {
		this.arrayNum = arrayNum;
	}
	
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	
	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setDown_complete(int down_complete) {
		this.down_complete = down_complete;
	}

	public void setDown_reg_date(String down_reg_date) {
		this.down_reg_date = down_reg_date;
	}

	public void setDown_seq(int down_seq) {
		this.down_seq = down_seq;
	}

	/**
	 * Stores the value as given, with no comparison against fileSize and no check for negative
	 * numbers.
	 */
	public void setDownload_size(long download_size) {
		this.download_size = download_size;
	}
	
	public void setFileIdx(int file_idx) {
		this.file_idx = file_idx;
	}
	
	public void setFilePath(String filepath) {
		this.filepath = filepath;
	}
	
	public void setFileStorage(int fileStorage) {
		this.fileStorage = fileStorage;
	}
	
	public void setIs_subtitle(boolean is_subtitle) {
		this.is_subtitle = is_subtitle;
	}
	public void setMode(DOWNLOAD_MDOE mode) {
		this.mode = mode;
	}
	
	public void setPort(String port) {
		this.port = port;
	}
	
	public void setRealname(String realname) {
		this.realname = realname;
	}
	
	public void setRequestFileName(String requestFileName) {
		this.requestFileName = requestFileName;
	}
	
	public void setServer_filename(String server_filename) {
		this.server_filename = server_filename;
	}
	
	public void setSubtitle_domain(String subtitle_domain) {
		this.subtitle_domain = subtitle_domain;
	}
	
	public void setSubtitle_file_idx(String subtitle_file_idx) {
		this.subtitle_file_idx = subtitle_file_idx;
	}
	
	public void setSubtitle_file_size(String subtitle_file_size) {
		this.subtitle_file_size = subtitle_file_size;
	}
	
	public void setSubtitle_filename(String subtitle_filename) {
		this.subtitle_filename = subtitle_filename;
	}
	
	public void setSubtitle_port(String subtitle_port) {
		this.subtitle_port = subtitle_port;
	}
	
	public void setSubtitle_server_filename(String subtitle_server_filename) {
		this.subtitle_server_filename = subtitle_server_filename;
	}
	
	public void setTotalCnt(int total_count) {
		this.total_count = total_count;
	}
	
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	/**
	 * Sets fileName only; realname and requestFileName are separate fields and stay unchanged.
	 */
	public void setfileName(String fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * Staging copy of the item's fields whose setters return this so calls chain, e.g. new
	 * Builder().setFile_idx(7).setMode(DOWNLOAD_MDOE.GRID_DOWN).build(); it can be reused after
	 * build(), and each later build copies its current values again.
	 */
	public static class Builder {
		public int file_idx;
		public int category;
		public int board_idx;
		public int down_seq;
		public int down_complete=0;
		public String realname;
		public String fileName;
		public String fileUrl;
		public String title_img;
		public String play_time;
		public String encode_hash;
		public String fileSize2;
		public String down_reg_date;
		public String filepath;
		
		public long fileSize;
		public long download_size;    //down size
		public String requestFileName;
		
		public int total_count;
		public String user_id;
		public int fileStorage;

		//grid download
		public int arrayNum;
		public DOWNLOAD_MDOE mode = DOWNLOAD_MDOE.NOMAL_DOWN;
		
	    public String domain = "";
	    /**
	     * Defaults to "0" rather than the empty string used by the DownItem field, and this is the
	     * value a built item receives unless setPort is called.
	     */
	    public String port = "0";
	    public String server_filename = "";
	    public boolean is_subtitle = false;
	    public String subtitle_filename = "";
	    public String subtitle_domain = "";
	    public String subtitle_port = "";
	    public String subtitle_server_filename = "";
	    public String subtitle_file_idx = "";
	    public String subtitle_file_size = "";
		
		/**
		 * Passes this Builder to the private constructor without checking any field, so unset
		 * Strings such as realname or fileUrl arrive as null and unset numbers as 0.
		 */
		public DownItem build() {
			return new DownItem(this);
		}
		
		/**
		 * Unlike the other getters it lacks a get prefix, and the Builder has no getters for mode,
		 * domain, port, server_filename or the subtitle fields, which are read through the public
		 * fields.
		 */
		public int fileStorage() {
			return fileStorage;
		}
		
		public int getArrayNum() {
			return arrayNum;
		}
		public int getBoard_idx() {
			return board_idx;
		}
		public int getCategory() {
			return category;
		}
	
		public int getDown_complete() {
			return down_complete;
		}
		public String getDown_reg_date() {
			return down_reg_date;
		}
		public int getDown_seq() {
			return down_seq;
		}
	
		public long getDownload_size() {
			return download_size;
		}
	
		public String getEncode_hash() {
			return encode_hash;
		}
	
		
		public String getFileName() {
			return fileName;
		}
	
	
		public String getFilePath() {
			return filepath;
		}
		
		public long getFileSize() {
			return fileSize;
		}
		
		public String getFileSize2() {
			return fileSize2;
		}
		
		public String getFileUrl() {
			return fileUrl;
		}
		
		public int getFile_idx() {
			return file_idx;
		}
		
		public String getPlay_time() {
			return play_time;
		}
		
		public String getRealname() {
			return realname;
		}
		
		public String getRequestFileName() {
			return requestFileName;
		}
		
		public String getTitle_img() {
			return title_img;
		}
		
		public int getTotalCnt() {
			return total_count;
		}
				
		public String getUser_id() {
			return user_id;
		}
		
		/**
		 * Each setter stores one value without validation and returns this; calling the same
		 * setter twice keeps the last value.
		 */
		public Builder setArrayNum(int arrayNum) {
			this.arrayNum = arrayNum;
			return this;
		}
		
		public Builder setBoard_idx(int board_idx) {
			this.board_idx = board_idx;
			return this;
		}
		
		public Builder setCategory(int category) {
			this.category = category;
			return this;
		}
		
		public Builder setDomain(String domain) {
			this.domain = domain;
			return this;
		}
		
		public Builder setDown_complete(int down_complete) {
			this.down_complete = down_complete;
			return this;
		}
	
		public Builder setDown_reg_date(String down_reg_date) {
			this.down_reg_date = down_reg_date;
			return this;
		}
	
		public Builder setDown_seq(int down_seq) {
			this.down_seq = down_seq;
			return this;
		}
	
		public Builder setDownload_size(long download_size) {
			this.download_size = download_size;
			return this;
		}
		
		public Builder setEncode_hash(String encode_hash) {
			this.encode_hash = encode_hash;
			return this;
		}
		
		public Builder setFileName(String fileName) {
			this.fileName = fileName;
			return this;
		}

		public Builder setFilePath(String filepath) {
			this.filepath = filepath;
			return this;
		}

		public Builder setFileSize(long fileSize) {
			this.fileSize = fileSize;
			return this;
		}
		
		public Builder setFileSize2(String fileSize2) {
			this.fileSize2 = fileSize2;
			return this;
		}
		
		public Builder setFileStorage(int fileStorage) {
			this.fileStorage = fileStorage;
			return this;
		}
		
		public Builder setFileUrl(String fileUrl) {
			this.fileUrl = fileUrl;
			return this;
		}
		
		public Builder setFile_idx(int file_idx) {
			this.file_idx = file_idx;
			return this;
		}
		
		public Builder setIs_subtitle(boolean is_subtitle) {
			this.is_subtitle = is_subtitle;
			return this;
		}
		
		/**
		 * Passing null replaces the NOMAL_DOWN default, so the built item's mode is null and
		 * toString prints it as "null".
		 */
		public Builder setMode(DOWNLOAD_MDOE mode) {
			this.mode = mode;
			return this;
		}
		
		public Builder setPlay_time(String play_time) {
			this.play_time = play_time;
			return this;
		}
		
		public Builder setPort(String port) {
			this.port = port;
			return this;
		}
		
		public Builder setRealname(String realname) {
			this.realname = realname;
			return this;
		}
		
		public Builder setRequestFileName(String requestFileName) {
			this.requestFileName = requestFileName;
			return this;
		}
		
		public Builder setServer_filename(String server_filename) {
			this.server_filename = server_filename;
			return this;
		}
		
		public Builder setSubtitle_domain(String subtitle_domain) {
			this.subtitle_domain = subtitle_domain;
			return this;
		}
		
		public Builder setSubtitle_file_idx(String subtitle_file_idx) {
			this.subtitle_file_idx = subtitle_file_idx;
			return this;
		}
		
		public Builder setSubtitle_file_size(String subtitle_file_size) {
			this.subtitle_file_size = subtitle_file_size;
			return this;
		}
		
		public Builder setSubtitle_filename(String subtitle_filename) {
			this.subtitle_filename = subtitle_filename;
			return this;
		}
		
		public Builder setSubtitle_port(String subtitle_port) {
			this.subtitle_port = subtitle_port;
			return this;
		}
		
		public Builder setSubtitle_server_filename(String subtitle_server_filename) {
			this.subtitle_server_filename = subtitle_server_filename;
			return this;
		}
		
		public Builder setTitle_img(String title_img) {
			this.title_img = title_img;
			return this;
		}
		
		public Builder setTotalCnt(int total_count) {
			this.total_count = total_count;
			return this;
		}
		
		public Builder setUser_id(String user_id) {
			this.user_id = user_id;
			return this;
		}
		
	}

	@Override
	public String toString() {
		// Appends the fields in declaration order; most String fields up to user_id are wrapped in
		// single quotes, while domain and the fields after it are printed bare, so an empty value
		// shows nothing after the equals sign. Null Strings print as "null" through
		// StringBuilder.append.
		StringBuilder builder = new StringBuilder();
		builder.append("DownItem{");
		builder.append("file_idx=").append(file_idx);
		builder.append(", category=").append(category);
		builder.append(", board_idx=").append(board_idx);
		builder.append(", down_seq=").append(down_seq);
		builder.append(", down_complete=").append(down_complete);
		builder.append(", realname='").append(realname).append('\'');
		builder.append(", fileName='").append(fileName).append('\'');
		builder.append(", fileUrl='").append(fileUrl).append('\'');
		builder.append(", title_img='").append(title_img).append('\'');
		builder.append(", play_time='").append(play_time).append('\'');
		builder.append(", encode_hash='").append(encode_hash).append('\'');
		builder.append(", fileSize2='").append(fileSize2).append('\'');
		builder.append(", down_reg_date='").append(down_reg_date).append('\'');
		builder.append(", filepath='").append(filepath).append('\'');
		builder.append(", fileSize=").append(fileSize);
		builder.append(", download_size=").append(download_size);
		builder.append(", requestFileName='").append(requestFileName).append('\'');
		builder.append(", isCheck=").append(isCheck);
		builder.append(", total_count=").append(total_count);
		builder.append(", user_id='").append(user_id).append('\'');
		builder.append(", fileStorage=").append(fileStorage).append('\'');
		builder.append(", arrayNum=").append(arrayNum);
		// Prints the constant's name, e.g. GRID_DOWN, not its int code from getValue().
		builder.append(", mode=").append(mode);
		builder.append(", domain=").append(domain);
		builder.append(", port=").append(port);
		builder.append(", server_filename=").append(server_filename);
		builder.append(", is_subtitle=").append(is_subtitle);
		builder.append(", subtitle_filename=").append(subtitle_filename);
		builder.append(", subtitle_domain=").append(subtitle_domain);
		builder.append(", subtitle_port=").append(subtitle_port);
		builder.append(", subtitle_server_filename=").append(subtitle_server_filename);
		builder.append(", subtitle_file_idx=").append(subtitle_file_idx);
		builder.append(", subtitle_file_size=").append(subtitle_file_size);
		builder.append('}');
		return builder.toString();
	}
	
	
}
