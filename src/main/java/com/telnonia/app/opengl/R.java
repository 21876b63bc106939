package com.telnonia.app.opengl;

public final class R {

	public final static class id {		
		public final static int adview = 2131624059;
		public final static int rootView = 2131624062;
		public final static int glSurface = 2131624091;
	}
	
	public final static class layout {
		public final static int game = 2130968624;
	}
	
	public final static class string {
		public final static int hello = 2131230853;
		public final static int app_name = 2131230786;
	}
}
