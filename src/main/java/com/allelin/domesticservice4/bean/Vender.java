/*
 * Holds one service provider's profile, rating and level data, and turns stored raw values into
 * display forms: an age and date string from a millisecond birthday, a readable working-hours
 * range, and a row of five level icons. Ratings are kept as per-type arrays indexed by the value
 * Order.getTypeByTypeId returns for a type id, and a null type id averages across the whole array.
 * Skill checks and descriptions go through Order and the application's type-name map.
 */
package com.allelin.domesticservice4.bean;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.allelin.domesticservice4.R;
import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.utils.BitmapCache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

// 商家信息
public class Vender {

	private String phone;
	private double fee;
	private String portrait;
	private String name;
	private String nativePlace;
	private int workExperience;
	private Set<String> skills;
	private long birthday;
	private String educationalBackground;
	private String advantage;
	private long distance;
	/**
	 * Start and end hour of the working window; getAvailableTimeDes reads only the first two
	 * entries.
	 */
	private int[] availableTime;
	private int bespeakCount;
	
	// 累计评分 如果typeId==null 就是全部 否则只统计该分类的
	private long[] totalEstimate;
	// 平均评分 如果typeId==null 就是全部 如果一个都没有 就还是0
	private long[] avgEstimate;

	/**
	 * Stored level; getLevelMaps displays level+1 clamped to 1..15, while getPointsUpgradeRequired
	 * accepts 1 to 14.
	 */
	private int level;	
	private int points;
	private String pwd;
	
	/**
	 * Points needed for the next level, read at index level-1, so level 1 needs 100 and level 14
	 * needs 1400.
	 */
	private static final int[] UPGRADE_POINTS = { 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 1100, 1200, 1300, 1400 };
	
	/**
	 * Number of distinct tier icons; the icon table in getLevelMaps gets one extra slot at index 0
	 * for the transparent filler.
	 */
	private static final int LEVEL_ICON_COUNT = 3; 
	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}


	public int getLevel() {
		return level;
	}
	
	// 根据level 生成5个位置的等级图标 其余位置用透明图填充
	public Bitmap[] getLevelMaps(Context context, boolean fromLeft) {
		Bitmap[] maps = new Bitmap[5];
		
		Bitmap[] levels = new Bitmap[LEVEL_ICON_COUNT + 1];
		// Slot 0 is the transparent filler for unused positions and slots 1 to 3 are the three
		// tiers, all requested at 100 by 100 from the shared cache.
		levels[0] = BitmapCache.getInstance().getBitmap(R.drawable.rectangle_transparent, context, 100, 100);
		levels[1] = BitmapCache.getInstance().getBitmap(R.drawable.level_1, context, 100, 100);
		levels[2] = BitmapCache.getInstance().getBitmap(R.drawable.level_2, context, 100, 100);
		levels[3] = BitmapCache.getInstance().getBitmap(R.drawable.level_3, context, 100, 100);
		
		// Clamping to 1..15 keeps the tier index (levelTemp-1)/5 within 0..2, so the lookup below
		// stays in slots 1 to 3; e.g. stored level 6 gives display level 7, tier level_2, and 7%5
		// = 2 icons.
		int levelTemp = level + 1;
		levelTemp = levelTemp < 1 ? 1 : levelTemp;
		levelTemp = levelTemp > 15 ? 15 : levelTemp;
		
		// 1 ~ 5 -> level_1; 6 ~ 10 -> level_2;  11 ~ 15 -> level_3;
		
		// 取按照计算方式取得的图片 
		Bitmap map = levels[1 + (levelTemp - 1) / 5];
		
		// 显示的图标个数 1 ~ 5
		int count = levelTemp % 5;
		// A multiple of five means a full row: display level 10 gives 10%5 = 0, shown as five
		// level_2 icons.
		count = count == 0 ? 5 : count;
		
		if(fromLeft) {
			// 从左边往右依次放
			for(int i = 0; i < 5; i++) {
				if(i < count) {
					maps[i] = map;
				} else {
					maps[i] = levels[0];
				}
			}
		} else {
			// 从右边往左依次放
			for(int i = 4; i > -1; i--) {
				// Fills the rightmost count slots: with count 2 only i = 4 and i = 3 satisfy
				// i+count >= 5.
				if((i + count) >= 5) {
					maps[i] = map;
				} else {
					maps[i] = levels[0];
				}
			}
		}
		
		return maps;
	}
	
	// 达到下一级需要的积分
	public int getPointsUpgradeRequired() {
		// Only levels 1 to 14 have a next threshold; 15, 0 or negative levels return -1. Example:
		// level 3 reads UPGRADE_POINTS[2], which is 300.
		if(level >= 1 && level < 15) {
			return UPGRADE_POINTS[level - 1];
		} else {
			return -1;
		}
		
	}
	
	public void setLevel(int level) {
		this.level = level;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getAge() {
		// Age is the difference of calendar years only, so month and day are ignored and someone
		// born late in the year counts a year older from January; format(Object) on the next line
		// accepts a Number as epoch milliseconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.CHINA);
		String birthYear = sdf.format(new Date(birthday));
		String thisYear = sdf.format(Long.valueOf(System.currentTimeMillis()));
		return Integer.valueOf(thisYear).intValue() - Integer.valueOf(birthYear).intValue();
	}

	public String getBirthday() {
		// birthday is epoch milliseconds, rendered as year-month-day in the device's default time
		// zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		return sdf.format(new Date(birthday));
	}

	public long getBirthdayLong() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public String getNativePlace() {
		return nativePlace;
	}

	public void setNativePlace(String nativePlace) {
		this.nativePlace = nativePlace;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEducationalBackground() {
		return educationalBackground;
	}

	public void setEducationalBackground(String educationalBackground) {
		this.educationalBackground = educationalBackground;
	}

	public int getWorkExperience() {
		return workExperience;
	}

	public void setWorkExperience(int workExperience) {
		this.workExperience = workExperience;
	}

	public List<String> getSkillsDes() {

		// Descriptions come from Order.getTypeDetailDes applied to the stored skill ids.
		return Order.getTypeDetailDes(skills);
	}

	public Set<String> getSkills() {
		return skills;
	}

	public void setSkills(Set<String> skills) {
		this.skills = skills;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public long getDistance() {
		return distance;
	}

	public void setDistance(long distance) {
		this.distance = distance;
	}

	/**
	 * Turns the given type id into its description through a throwaway Order, finds the id in the
	 * application's type-name map whose name equals that description, then checks whether the
	 * stored skills contain that id; skills must be non-null or the loop below throws.
	 */
	public boolean hasSkill(String skill) {

		Order o = new Order();
		o.setTypeId(skill);
		String des = o.getTypeDetailDes();

		Map<String, String> map = MyApplication.getInstance().getTypeNameMap();
		Set<String> set = map.keySet();
		String sk = "";
		// Takes the first matching id in map iteration order, which decides the result if two ids
		// share a name.
		for (String id : set) {
			if (des.equals(map.get(id))) {
				sk = id;
				break;
			}
		}
		for (String s : skills) {
			if (s.equals(sk)) {
				return true;
			}
		}
		return false;
	}

	public String getAdvantage() {
		return advantage;
	}

	public void setAdvantage(String advantage) {
		this.advantage = advantage;
	}

	public int[] getAvailableTime() {
		return availableTime;
	}

	public void setAvailableTime(int[] availableTime) {
		this.availableTime = availableTime;
	}

	public double getFee() {
		return fee;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	/**
	 * A null typeId gives the truncated integer mean of all per-type totals, e.g. {10, 20, 35}
	 * gives 65/3 = 21; otherwise the entry at the index from Order.getTypeByTypeId is returned.
	 */
	public long getTotalEstimate(Activity context, String typeId) {
		
		long estimate = 0;
		if(typeId == null) {
			// 看所有的总评 假如typeId==null的话 应该是取所有类型评分的平均啊
			int sum = 0;
			int count = 0;
			for(long v : totalEstimate) {
				count++;
				sum += v;
			}
			// An empty array yields 0 instead of dividing by zero.
			estimate = count == 0 ? 0 : sum/count;
			
		} else {
			// 取某一类型总评分
			int i = Order.getTypeByTypeId(typeId);
			// A negative index marks an unknown type and is reported as -1, distinct from a real
			// zero score.
			if(i < 0) {
				estimate = -1;
			} else {
				estimate = totalEstimate[i];
			}
		}
		
		return estimate;
	}

	public void setTotalEstimate(long[] totalEstimate) {
		this.totalEstimate = totalEstimate;
	}

	/**
	 * Same lookup as getTotalEstimate over the per-type averages; a null typeId averages the
	 * averages without weighting by how many ratings each type has.
	 */
	public long getAvgEstimate(Activity context, String typeId) {
		long estimate = 0;
		if(typeId == null) {
			// 看所有的均评 假如typeId==null的话 应该是取所有类型评分的平均啊
			int sum = 0;
			int count = 0;
			for(long v : avgEstimate) {
				count++;
				sum += v;
			}
			estimate = count == 0 ? 0 : sum/count;
			
		} else {
			// 取某一类型均评分
			int i = Order.getTypeByTypeId(typeId);
			if(i < 0) {
				estimate = -1;
			} else {
				estimate = avgEstimate[i];
			}
		}
		
		return estimate;
	}

	public void setAvgEstimate(long[] avgEstimate) {
		this.avgEstimate = avgEstimate;
	}

	public String getAvailableTimeDes() {
		StringBuffer sb = new StringBuffer();
		// A missing, out-of-range, empty or reversed window falls back to the no-limit text: {8,
		// 18} prints 8时至18时, while {18, 8} or {0} print 无限制.
		if (availableTime == null || availableTime.length < 2 || availableTime[0] < 0 || availableTime[0] > 24 ||availableTime[1] < 0 || availableTime[1] > 24 || availableTime[0] >= availableTime[1]) {
			sb.append("无限制");
		} else  {
			sb.append(availableTime[0] + "时至" + availableTime[1] + "时");
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		// Only the name is shown, so a null name prints as the text null.
		StringBuffer sb = new StringBuffer();
		sb.append(name);
		return sb.toString();
	}

	public int getBespeakCount() {
		return bespeakCount;
	}

	public void setBespeakCount(int bespeakCount) {
		this.bespeakCount = bespeakCount;
	}

}
