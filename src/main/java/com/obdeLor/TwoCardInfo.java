/*
 * Mutable holder for the fields read from an identity card: text fields as strings, the photo and
 * fingerprint as raw byte arrays, and numeric codes for sex and nation. Zero resets every field,
 * and the constructor calls it so that a new instance starts out empty.
 */
package com.obdeLor;

public class TwoCardInfo {

	public String szTwoIdName;
	public String szTwoIdSex;// 性别(男/女) 
	public String szTwoIdNation;//民族(如：汉族)
	public String szTwoIdBirthday;// 生日(19621122)
	/**
	 * Numeric forms of sex and nation, kept beside the text fields; Zero sets these two to 0
	 * rather than null.
	 */
	public int nTwoIdSex;
	public int nTwoIdNation;
	public String szTwoIdBirthdayL;
	public String szTwoIdAddress; //住址

	public String szTwoIdNo; // 身份证号	
	public String szTwoIdSignedDepartment; // 签发机关
	public String szTwoIdValidityPeriodBegin;// 有效期起始日期(20180211)
	public String szTwoIdValidityPeriodEnd; // 有效期截至日期(20200211)
	public String szTwoIdNewAddress; // 新住址

	public byte[] arrTwoIdPhoto;//头像图片
	public byte[] arrTwoIdFingerprint;//指纹信息

	public String szDNID;//通行证号码

	public String szTwoOtherNO;
	public String szSNID;

	public String szTwoSignNum;//签发次数
	public String szTwoRemark1;//证件版本号
	public String szTwoType;//证件类型
	public String szTwoRemark2;

	public TwoCardInfo() {
		Zero();
	}

	/**
	 * Lets one instance be reused between reads: every string and array goes back to null and both
	 * ints to 0, so no field keeps a value from an earlier card.
	 */
	public void Zero()
	{
		szTwoIdName = null;
		szTwoIdSex = null;
		szTwoIdNation = null;
		szTwoIdBirthday = null;
		szTwoIdAddress = null;
		szTwoIdNo = null;
		szTwoIdSignedDepartment = null;
		szTwoIdValidityPeriodBegin = null;
		szTwoIdValidityPeriodEnd = null;
		szTwoIdNewAddress = null;

		arrTwoIdPhoto = null;
		arrTwoIdFingerprint = null;

		nTwoIdSex = 0;
		nTwoIdNation = 0;
		szTwoIdBirthdayL = null;

		szSNID = null;
		szDNID = null;
		szTwoOtherNO = null;
		szTwoSignNum = null;
		szTwoRemark1 = null;
		szTwoType = null;
		szTwoRemark2 = null;
	}
}
