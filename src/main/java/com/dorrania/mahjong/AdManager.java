/*
 * Keeps one shared pool of interstitial ads. init must store a context before addUnit, which
 * builds each unit with it. Each unit starts loading at once, reloads itself after being closed
 * and then notifies the registered IAdListener.
 */
package com.dorrania.mahjong;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class AdManager {

    private static  AdManager instance = new AdManager(); 
	
    private List<InterstitialAd> adList;

	private Context context; 

	private IAdListener adListener;

	public static void init(Context context)
	{
		AdManager.get().context=context;
	}

	public static AdManager get()
	{
		return instance;
	}
	
	/**
	 * Returns the first loaded unit in insertion order, or null when none is ready.
	 */
	public InterstitialAd getAd()
	{
		for(int i=0;i<adList.size();i++)
		{
			if(adList.get(i).isLoaded())
				return adList.get(i);
		}
		
		return null;
	}

	public void setAdListener(IAdListener listener)
	{
		adListener= listener;
	}
	
	 
	public interface IAdListener
	{
		void AdClose();
	}
	
	public AdManager()
    {
		adList=new ArrayList<InterstitialAd>();
    }
	
	/**
	 * Returns this so calls can be chained. A closed unit stays in the list and becomes eligible
	 * again once its reload finishes.
	 */
	public AdManager addUnit(String _key)
	{
		final InterstitialAd ad =new InterstitialAd(context);
		ad.setAdUnitId(_key);
		AdRequest adRequest = new AdRequest.Builder().build();
		ad.loadAd(adRequest);
		adList.add(ad);
		ad.setAdListener(new AdListener() {
		    @Override
		    public void onAdClosed() {
		        AdRequest adRequest = new AdRequest.Builder().build();
		        // Load a new ad, since the old one is no longer valid
		        ad.loadAd(adRequest);
		        
		        if(adListener!=null)
		        	adListener.AdClose();
		    }
		    
		});
		
		return this;
	}
	

 
}
