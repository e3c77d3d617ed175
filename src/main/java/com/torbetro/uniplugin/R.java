package com.torbetro.uniplugin;

public final class R {

	private R()  
	{  
	}

}
