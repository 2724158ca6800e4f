package com.google.ads.b;

public final class v {
	/**
	 * Shared instance flagged empty, so b(g) never replaces its null value and a() reports true.
	 */
	public static final v	a		= new v(null, true);

	private com.google.ads.g b;
	private final boolean	c;

	private v(final com.google.ads.g value, final boolean empty) {
		this.b = value;
		this.c = empty;
	}

	public static v a(final com.google.ads.g request) {
		return new v(com.google.ads.g.a(request, null), false);
	}

	public final boolean a() {
		return this.c;
	}

	public final com.google.ads.g b() {
		return this.b;
	}

	// The shared empty instance ignores updates
	public final void b(final com.google.ads.g value) {
		if (!this.c) {
			this.b = value;
		}
	}
}
