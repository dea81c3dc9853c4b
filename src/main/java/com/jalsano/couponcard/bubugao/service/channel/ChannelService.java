/*
 * Holds a fixed, hard-coded set of seven channel records and looks one up by its numeric id. Both
 * methods are static and keep no state. getchannels builds a new list on every call, and
 * getchannelbyid scans that list in order. So each lookup costs one list construction plus up to
 * seven comparisons.
 */
package com.jalsano.couponcard.bubugao.service.channel;

import com.jalsano.couponcard.bubugao.pojo.BubugaoChannel;

import java.util.ArrayList;
import java.util.List;

public class ChannelService {

	/**
	 * 获取渠道信息
	 * @param channelId
	 * @return
	 */
	public static BubugaoChannel getchannelbyid(Long channelId){
		List<BubugaoChannel> list=ChannelService.getchannels(); 
		for(BubugaoChannel bubugaoChannel:list){
			if(bubugaoChannel.getId()==channelId){
				return bubugaoChannel;
			}
		}
		// Reached when no entry matches. For example, id 3 falls between the listed ids 2 and 46,
		// so callers must handle a null result.
		return null;
	}
	/**
	 * 获取渠道信息列表
	 * @return
	 */
	public static List<BubugaoChannel> getchannels(){
		// A new list is built on each call, so a caller that changes the returned list does not
		// affect later callers.
		List<BubugaoChannel> list=new ArrayList<BubugaoChannel>(); 
		BubugaoChannel bubugaoChannel1=new BubugaoChannel(1L, "report", "CHANNEL_SECRET_1","ticketco");
		list.add(bubugaoChannel1);
		BubugaoChannel bubugaoChannel2=new BubugaoChannel(2L, "report", "CHANNEL_SECRET_1","终端机");
		list.add(bubugaoChannel2);
		BubugaoChannel bubugaoChannel3=new BubugaoChannel(46L, "web", "CHANNEL_SECRET_2","官网");
		list.add(bubugaoChannel3);
		BubugaoChannel bubugaoChannel4=new BubugaoChannel(47L, "wap", "CHANNEL_SECRET_3","wap");
		list.add(bubugaoChannel4);
		BubugaoChannel bubugaoChannel5=new BubugaoChannel(48L, "SR", "CHANNEL_SECRET_4","DFG1");
		list.add(bubugaoChannel5);
		BubugaoChannel bubugaoChannel6=new BubugaoChannel(49L, "app", "CHANNEL_SECRET_2","移动客户端");
		list.add(bubugaoChannel6);
		BubugaoChannel bubugaoChannel7=new BubugaoChannel(50L, "ios", "CHANNEL_SECRET_2","ios客户端");
		list.add(bubugaoChannel7);
		return list;
	}
}
