/*
 * Pairs an organization's integer key with its name; orgid stays 0 and orgname stays null until
 * they are set.
 */
package cn.ralsavia.ansmip.util.common;

/**
 * 机构（学校）
 */
public class AnsmipOrg {
	/** 机构主键*/
	private int orgid;
	/** 机构名称*/
	private String orgname;

	public int getOrgid() {
		return orgid;
	}

	public void setOrgid(int orgid) {
		this.orgid = orgid;
	}

	public String getOrgname() {
		return orgname;
	}

	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}
}
