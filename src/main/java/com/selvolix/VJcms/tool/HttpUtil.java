/*
 * Fetches JSON from the server and turns it into bean objects with Gson. Methods that read the
 * cached "token" append it to the given url, so callers pass a url ending in "access_token=" and
 * GetToken must have stored a token first. Other fetch methods request the url as given. The
 * methods that take JSON text only deserialize it. Every method that touches ACache relies on the
 * static context, which the last context constructor set. Two responses are also cached: the
 * carousel JSON for twelve hours, and the course list with no expiry.
 */
package com.selvolix.VJcms.tool;

import android.content.Context;

import com.google.gson.Gson;
import com.selvolix.VJcms.CycviewPager.BasicInfo;
import com.selvolix.VJcms.search.HotWord;
import com.selvolix.VJcms.search.RateBean;
import com.selvolix.VJcms.search.TimeBean;
import com.selvolix.VJcms.ui.Channel.ChannelPreviews;
import com.selvolix.VJcms.ui.Channel.Channel_category;
import com.selvolix.VJcms.ui.Channel.Channel_item;
import com.selvolix.VJcms.ui.Channel.LivingBean;
import com.selvolix.VJcms.ui.Course.CourseUrl;
import com.selvolix.VJcms.ui.Course.Grade;
import com.selvolix.VJcms.ui.Course.Learn;
import com.selvolix.VJcms.ui.Course.Subject;
import com.selvolix.VJcms.ui.Course.VkoBean;
import com.selvolix.VJcms.ui.Ecourse.EkoBean;
import com.selvolix.VJcms.ui.Mine.CollectionBean;
import com.selvolix.VJcms.ui.Mine.CommentBean;
import com.selvolix.VJcms.ui.Mine.HistoryBean;
import com.selvolix.VJcms.ui.Mine.UserBean;
import com.selvolix.VJcms.ui.NavigaViewPager.Navigate;
import com.selvolix.VJcms.ui.News.NewCategory;
import com.selvolix.VJcms.ui.News.NewsInfo;
import com.selvolix.VJcms.ui.News.NewsList;

import java.util.ArrayList;
import java.util.List;

import org.afinal.simplecache.ACache;

/**
 * http请求，返回json数据，用gson解析
 * 
 */
public class HttpUtil {
	/**
	 * Static, so one context serves every instance; a method that uses ACache needs some
	 * HttpUtil(Context) call to have run first.
	 */
	private static Context mContext;
	/**
	 * Static scratch field for the raw response; several fetch methods overwrite it, and every
	 * instance shares it.
	 */
	private static String result;
	private static final String TAG = "haha";
	static List<VkoBean> vList;

	public HttpUtil(Context context) {
		this.mContext = context;
	}

	/**
	 * Leaves mContext as it is, so only the methods that never read ACache are unaffected by
	 * earlier construction.
	 */
	public HttpUtil() {
	}

	// 获取所有的栏目分类
	public List<Channel_category.Cates> getCategory(String url)
			throws Exception {
		List<Channel_category.Cates> list = new ArrayList<Channel_category.Cates>();
		// ACache returns null for a missing or expired entry, and concatenation then ends the url
		// with the text "null", so the request carries no valid token.
		String ACCESS_TOKEN = ACache.get(mContext).getAsString("token");
		result = new HttpRequestor()
				.doGet(url + ACCESS_TOKEN);
		// Gson returns null for empty input, so an empty reply makes getCates() throw
		// NullPointerException, which reaches the caller through the declared Exception.
		Channel_category cc = new Gson().fromJson(result, Channel_category.class);
		return cc.getCates();
	}

	// 获取所有的轮播数据
	public List<BasicInfo.Basic> getImgUrl(String url) throws Exception {
		List<BasicInfo.Basic> list = new ArrayList<BasicInfo.Basic>();
		String JsonString = new HttpRequestor()
				.doGet(url);
		// The raw carousel JSON is stored under "BasicJson" for 60*60*12 = 43200 seconds before
		// parsing, so it is kept even if parsing then fails.
		ACache.get(mContext)
				.put("BasicJson", JsonString, 60 * 60 * 12);
		BasicInfo bs = new Gson().fromJson(JsonString, BasicInfo.class);
		return bs.getDatas();
	}

	// 获取某栏目所有频道
	public List<ChannelPreviews.ChannelsPreviews> getListPreviews(String url)
			throws Exception {
		List<ChannelPreviews.ChannelsPreviews> list = new ArrayList<ChannelPreviews.ChannelsPreviews>();
		String ACCESS_TOKEN = ACache.get(mContext).getAsString("token");
		result = new HttpRequestor()
				.doGet(url + ACCESS_TOKEN);
		ChannelPreviews cp = new Gson().fromJson(result, ChannelPreviews.class);
		return cp.getPreviews();
	}

	// 获取直播url
	public LivingBean getLivingUrl(String url) throws Exception {
		// No token is appended; the url must already carry whatever query the server needs.
		String JsonResult = new HttpRequestor()
				.doGet(url);
		LivingBean living = new Gson().fromJson(JsonResult, LivingBean.class);

		return living;
	}

	/**
	 * ColumnFragment calls this with a url ending in "access_token=", and the token is appended
	 * here.
	 */
	public List<Navigate.Naviga> getNavigation(String url) throws Exception {
		List<Navigate.Naviga> list = new ArrayList<Navigate.Naviga>();
		String ACCESS_TOKEN = ACache.get(mContext).getAsString("token");
		String StringResult = new HttpRequestor().doGet(url
				+ ACCESS_TOKEN);

		Navigate na = new Gson().fromJson(StringResult, Navigate.class);
		return na.getDatas();
	}

	// 获取新闻栏目
	public List<NewCategory.NewGoup> getNewsCategory(String url)
			throws Exception {
		List<NewCategory.NewGoup> list = new ArrayList<NewCategory.NewGoup>();
		String ACCESS_TOKEN = ACache.get(mContext).getAsString("token");
		result = new HttpRequestor()
				.doGet(url + ACCESS_TOKEN);
		NewCategory nc = new Gson().fromJson(result, NewCategory.class);
		return nc.getCates();
	}

	// 解析频道列表
	public List<Channel_item.ItemList> getChannelItems(String result)
			throws Exception {
		List<Channel_item.ItemList> nc = new ArrayList<Channel_item.ItemList>();
		Channel_item item = new Gson().fromJson(result, Channel_item.class);
		return item.getChannels();
	}

	// 解析新闻列表
	public List<NewsList.NewsData> parseNewsListJSON(String json)
			throws Exception {
		List<NewsList.NewsData> nc = new ArrayList<NewsList.NewsData>();
		NewsList nl = new Gson().fromJson(json, NewsList.class);
		return nl.getDatas();
	}

	// 解析新闻详情
	public NewsInfo parseNewsInfoJSON(String json) throws Exception {
		NewsInfo ni = new Gson().fromJson(json, NewsInfo.class);
		return ni;
	}

	//解析搜索热词
	public List<HotWord.HotList> parseHotWordJSON(String json) throws Exception{
		List<HotWord.HotList> list = new ArrayList<HotWord.HotList>();
		HotWord hw  = new Gson().fromJson(json, HotWord.class);
		return hw.getDatas();
	}
	
	//解析按时间搜索结果
	public List<TimeBean.TimeVideos> parseTimeJSON(String json) throws Exception{
		List<TimeBean.TimeVideos> list = new ArrayList<TimeBean.TimeVideos>();
		TimeBean tb = new Gson().fromJson(json, TimeBean.class);
		return tb.getVideos();
	}
	
	//解析按评分搜索结果
	public List<RateBean.RateVideos> parseRateJSON(String json) throws Exception{
		List<RateBean.RateVideos> list = new ArrayList<RateBean.RateVideos>();
		RateBean tb = new Gson().fromJson(json, RateBean.class);
		return tb.getVideos();
	}
	
	// 获取学段
	public List<Learn.Learns> getLearns(String url) throws Exception {
		List<Learn.Learns> al = new ArrayList<Learn.Learns>();
		String ACCESS_TOKEN = ACache.get(mContext).getAsString("token");

		result = new HttpRequestor().doGet(url + ACCESS_TOKEN);
		Learn ln = new Gson().fromJson(result, Learn.class);
		return ln.getLearns();
	}

	// 获取年级列表
	public List<Grade.Grades> getListGrade(String url) throws Exception {
		List<Grade.Grades> list = new ArrayList<Grade.Grades>();
		String ACCESS_TOKEN = ACache.get(mContext).getAsString("token");
		result = new HttpRequestor()
				.doGet(url + ACCESS_TOKEN);
		Grade gd = new Gson().fromJson(result, Grade.class);
		return gd.getGrades();
	}

	// 学科列表
	public List<Subject.Sub> getListSub(String url) throws Exception {
		List<Subject.Sub> list = new ArrayList<Subject.Sub>();
		String ACCESS_TOKEN = ACache.get(mContext).getAsString("token");
		result = new HttpRequestor()
				.doGet(url + ACCESS_TOKEN);
		Subject sj = new Gson().fromJson(result, Subject.class);
		return sj.getSubjects();
	}

	// 课程列表
	public List<VkoBean.VkoList> getListVko(String url) throws Exception {
		List<VkoBean.VkoList> vList = new ArrayList<VkoBean.VkoList>();
		String ACCESS_TOKEN = ACache.get(mContext).getAsString("token");
		String JsonResult = new HttpRequestor()
				.doGet(url + ACCESS_TOKEN);
		// Stores the raw course list under "VkoList" with no expiry before parsing, replacing the
		// previous copy.
		ACache.get(mContext).put("VkoList", JsonResult);
		VkoBean vb = new Gson().fromJson(JsonResult, VkoBean.class);
		return vb.getVideos();
	}

	// 无token
	public List<VkoBean.VkoList> ListVko(String url) throws Exception {
		List<VkoBean.VkoList> vList = new ArrayList<VkoBean.VkoList>();
		String JsonResult = new HttpRequestor().doGet(url);
		VkoBean vb = new Gson().fromJson(JsonResult, VkoBean.class);
		return vb.getVideos();
	}

	// 课程详情url
	public CourseUrl getCourse(String url) throws Exception {
		String JsonResult = new HttpRequestor()
				.doGet(url);
		CourseUrl course = new Gson().fromJson(JsonResult, CourseUrl.class);
		return course;
	}

	// 精品课程
	public List<EkoBean.EcourseList> getListEko(String url) throws Exception {
		List<EkoBean.EcourseList> vlist = new ArrayList<EkoBean.EcourseList>();
		// Fetched without a token, and the reply also overwrites the shared result field.
		result = new HttpRequestor().doGet(url);
		EkoBean eb = new Gson().fromJson(result, EkoBean.class);
		return eb.getVideos();
	}

	// 评论列表
	public List<CommentBean.CommentList> getCommnetList(String commnetResult)
			throws Exception {
		List<CommentBean.CommentList> list = new ArrayList<CommentBean.CommentList>();
		CommentBean cb = new Gson().fromJson(commnetResult, CommentBean.class);
		return cb.getDatas();
	}

	// 收藏
	public List<CollectionBean.UserCollect> getCollection(String JsonResult) throws Exception {
		List<CollectionBean.UserCollect> list = new ArrayList<CollectionBean.UserCollect>();
		CollectionBean cb = new Gson().fromJson(JsonResult,
				CollectionBean.class);
		return cb.getDatas();
	}
	
	//历史记录
	public List<HistoryBean.HistoryList> getHistory(String JsonResult) throws Exception{
		List<HistoryBean.HistoryList> list = new ArrayList<HistoryBean.HistoryList>();
		HistoryBean hb = new Gson().fromJson(JsonResult, HistoryBean.class);
		return hb.getDatas();
	}

	// 获取用户信息
	public UserBean getUser(String JsonResult) throws Exception {
		UserBean ub = new Gson().fromJson(JsonResult, UserBean.class);
		return ub;
	}
}
