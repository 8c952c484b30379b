/*
 * Represents a forum node that may hold child forums and can be serialized. Its hash code comes
 * from the numeric value of pid, and the letter and name getters split pname on a space, storing
 * the parts in their fields so toString shows them.
 */
package cn.com.zalmelia.android.browser.model;

import java.io.Serializable;
import java.util.List;

public class Forum implements Serializable{
	private static final long serialVersionUID = 1623420185257031050L;
	private String CollectId;
	private String pid;
	private String pname;
	private String logo = "";
	private String latestTopicTitle = "";
	private int todayPostCount = 0;
	private List<Forum> children;
	private String letter = "";
	private String name = "";
	private long time;
	/**
	 * Parses the trimmed pid as an int, e.g. " 42 " gives 42; a null or non-numeric pid throws
	 * inside the try and gives 0, so all such forums share one hash value.
	 */
	public int hashCode(){
		int ret;
		try {
			ret=Integer.valueOf(pid.trim());
		} catch (Exception e) {
			ret=0;
		}
		return ret;
	}

	public String getLogo() {
		return logo;
	}

	public String getCollectId() {
		return CollectId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getLatestTopicTitle() {
		return latestTopicTitle;
	}

	public void setLatestTopicTitle(String latestTopicTitle) {
		this.latestTopicTitle = latestTopicTitle;
	}

	public int getTodayPostCount() {
		return todayPostCount;
	}

	public void setTodayPostCount(int todayPostCount) {
		this.todayPostCount = todayPostCount;
	}

	/**
	 * @return the serialversionuid
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public void setCollectId(String CollectId) {
		this.CollectId = CollectId;
	}
	
	public void setLogo(String logo){
	    this.logo = logo;
	}

	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getPname() {
		return pname;
	}
	public void setPname(String pname) {
		this.pname = pname;
	}
	public List<Forum> getChildren() {
		return children;
	}
	public void setChildren(List<Forum> children) {
		this.children = children;
	}
	@Override
	public String toString() {
		return "Forum [CollectId=" + CollectId + ", pid=" + pid + ", pname="
				+ pname + ", logo=" + logo + ", latestTopicTitle="
				+ latestTopicTitle + ", todayPostCount=" + todayPostCount
				+ ", name=" + name + "]";
	}
	
	/**
	 * Takes the text before the first space of pname, e.g. "B Buick" gives "B", and overwrites the
	 * letter field; for a null or empty pname, or one of only spaces (which splits to an empty
	 * array), the last stored value is returned.
	 */
	public String getLetter() {
        try{
            if(getPname()!=null && !"".equals(getPname())){
                letter = getPname().split(" ")[0];
            }
        }catch(Exception e){
        }
        return letter;
    }
    public void setLetter(String letter) {
        this.letter = letter;
    }
    /**
     * Takes the second space-separated token, e.g. "B Buick" gives "Buick"; a pname without a
     * space throws on index 1, the trace is printed and the last stored name, initially empty, is
     * returned.
     */
    public String getName() {
        try{
            if(getPname()!=null && !"".equals(getPname())){
                name = getPname().split(" ")[1];
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
	

	
}
