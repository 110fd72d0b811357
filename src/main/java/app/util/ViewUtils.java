/*
 * Static helpers for several separate jobs: integer parsing with optional default bounds, building
 * and starting coroutines, copying and tinting drawables, sampling a bitmap's average colour,
 * describing continuations, dispatching coroutine exceptions, ordering child views by Z, checking
 * 2xx status codes and comparing media-browse paging extras. Each int mask parameter has one bit
 * per argument that it replaces with a default.
 */
package app.util;

import a.a.a.b2.l0_2;
import a.c1_2;
import a.n0_2;
import a.q0_2;
import a.z0_2;
import a.z_2;

import models.s9_2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.encoding.proto.s6_2;

import com.smartlook.coroutines.CoroutineExceptionHandler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;

public class ViewUtils {
	public static AspectRatioUtil instance;

	// bits 4 and 8 of mask replace the lower and upper bound with their defaults
	public static int parseIntOrDefault(final String name, final int defaultValue, int minValue, int maxValue, final int mask) {
		if ((mask & 0x4) != 0x0) {
			minValue = 1;
		}
		if ((mask & 0x8) != 0x0) {
			maxValue = Integer.MAX_VALUE;
		}
		return (int) s6_2.a(name, defaultValue, minValue, maxValue);
	}

	public static final <E> l0_2 callUndeliveredElement(final hc.l_2<? super E, yb.j_2> handler, final E element, final l0_2 exception) {
		// When the handler succeeds, the exception passed in is returned. If the handler throws, a
		// new l0_2 naming the element and holding the throwable is returned instead, and the one
		// passed in is dropped.
		try {
			handler.invoke(element);
			return exception;
		}
		catch (Throwable e) {
			return new l0_2(d.k_2.a("Exception in undelivered element handler for ", element), e);
		}
	}

	// bits 1 and 2 of mask replace the context and the start mode with their defaults
	public static a.l_2 startCoroutine(final a.n_2 scope, ac.f_2 context, final a.a.a.a_2 start, final hc.p_2 block, final int mask) {
		if ((mask & 0x1) != 0x0) {
			context = ac.g_2.c;
		}
		a.a.a.a_2 coroutineStart;
		if ((mask & 0x2) != 0x0) {
			coroutineStart = a.a.a.a_2.DEFAULT;
		}
		else {
			coroutineStart = start;
		}
		boolean flag = a.a_2.a;
		// The scope's context is combined with context first; when a.w_2.a is set, an a.k_2 built
		// from the next value of a shared counter is added.
		ac.f_2 combined = scope.e().plus(context);
		ac.f_2 newContext;
		if (a.w_2.a) {
			newContext = combined.plus(new a.k_2(a.w_2.c.incrementAndGet()));
		}
		else {
			newContext = combined;
		}
		a.d_2 defaultDispatcher = n0_2.a_5;
		// defaultDispatcher is added only when combined is not that dispatcher itself and holds
		// nothing under ac.e_2.a_2.a; the check reads combined, not newContext.
		if (combined != defaultDispatcher) {
			int interceptorMarker = ac.e_2.g;
			if (combined.get(ac.e_2.a_2.a) == null) {
				newContext = newContext.plus(defaultDispatcher);
			}
		}
		Objects.requireNonNull(coroutineStart);
		q0_2 coroutine;
		// LAZY builds a z_2 that keeps the block; every other mode builds a q0_2.
		if (coroutineStart == a.a.a.a_2.LAZY) {
			coroutine = new z_2(newContext, block);
		}
		else {
			coroutine = new q0_2(newContext, true);
		}
		coroutine.o(coroutine.i.get(a.l_2.b_2.a));
		// Branches follow the declaration order of the start enum. 0 runs the block through
		// d.n_2.a, 1 returns the coroutine as built, 2 resumes the created continuation at once,
		// and 3 runs the block on the calling thread.
		switch (coroutineStart.ordinal()) {
			case 0: {
				try {
					d.n_2.a(s9_2.d(s9_2.c(block, coroutine, coroutine)), yb.j_2.a, null);
				}
				catch (Throwable e) {
					coroutine.resumeWith(t9.p_2.e(e));
				}
				break;
			}
			case 1: {
				break;
			}
			case 2: {
				s9_2.d(s9_2.c(block, coroutine, coroutine)).resumeWith(yb.j_2.a);
				break;
			}
			case 3: {
				Object result;
				try {
					ac.f_2 coroutineContext = coroutine.f;
					// The context state is swapped in for the call and restored in finally, even
					// when the block throws.
					Object oldState = d.o_2.b(coroutineContext, null);
					try {
						ic.m_2.a(block, 2);
						result = block.invoke(coroutine, coroutine);
					}
					finally {
						d.o_2.a(coroutineContext, oldState);
					}
				}
				catch (Throwable e) {
					coroutine.resumeWith(t9.p_2.e(e));
					return coroutine;
				}
				// When the block returns the suspension marker, nothing is resumed here; any other
				// value completes the coroutine at once.
				if (result != bc.a_2.COROUTINE_SUSPENDED) {
					coroutine.resumeWith(result);
				}
				break;
			}
			default: {
				throw new NoWhenBranchMatchedException();
			}
		}
		return coroutine;
	}

	public static final Drawable copyDrawable(final Drawable drawable) {
		// Null is returned when there is no constant state or when it yields no drawable.
		final Drawable.ConstantState constantState = drawable.getConstantState();
		if (constantState != null) {
			final Drawable copy = constantState.newDrawable();
			if (copy != null) {
				// The new drawable does not take the source's bounds, so they are copied to draw
				// the copy at the same rectangle.
				copy.setBounds(drawable.getBounds());
				return copy;
			}
		}
		return null;
	}

	// bits of mask replace rect, samples, inset and averageAlpha with their defaults
	public static Integer getAverageColor(final Bitmap bitmap, final Rect rect, int samples, int inset, final boolean averageAlpha, final int mask) {
		Rect area;
		if ((mask & 0x1) != 0x0) {
			area = null;
		}
		else {
			area = rect;
		}
		if ((mask & 0x2) != 0x0) {
			samples = 10;
		}
		if ((mask & 0x4) != 0x0) {
			inset = 0;
		}
		final boolean useAverageAlpha = (mask & 0x8) == 0x0 && averageAlpha;
		s5.h_2.d(bitmap, "$this$getAverageColor");
		// A bitmap narrower or shorter than samples pixels yields null.
		if (bitmap.getWidth() < samples || bitmap.getHeight() < samples) {
			return null;
		}
		// Steps spread the sample points over the area less inset on each side, at least 1 pixel
		// apart. Width 100, inset 5 and samples 10 give (100 - 10) / 10 = 9, so x runs 5, 14, ...,
		// 86.
		int stepX = ((area != null ? area.width() : bitmap.getWidth()) - 2 * inset) / samples;
		if (stepX < 1) {
			stepX = 1;
		}
		int stepY = ((area != null ? area.height() : bitmap.getHeight()) - 2 * inset) / samples;
		if (stepY < 1) {
			stepY = 1;
		}
		int count = 0;
		int alphaCount = 0;
		int alphaSum = 0;
		int redSum = 0;
		int greenSum = 0;
		int blueSum = 0;
		for (int column = 0; column < samples; column++) {
			for (int row = 0; row < samples; row++) {
				int pixel;
				try {
					final int x = column * stepX + (area != null ? area.left : 0) + inset;
					final int y = row * stepY + (area != null ? area.top : 0) + inset;
					pixel = bitmap.getPixel(x, y);
				}
				catch (Exception ex) {
					// Points outside the bitmap make getPixel throw and are skipped.
					continue;
				}
				// Fully transparent pixels count toward nothing. The colour sums and count cover
				// every other pixel, while the alpha average uses only alpha above 20.
				if (Color.alpha(pixel) != 0) {
					redSum += Color.red(pixel);
					greenSum += Color.green(pixel);
					blueSum += Color.blue(pixel);
					final int alpha = Color.alpha(pixel);
					if (alpha > 20) {
						alphaSum += alpha;
						alphaCount++;
					}
					count++;
				}
			}
		}
		if (count == 0) {
			return null;
		}
		// Alpha is 255 unless averaging is requested and some pixel passed the threshold; the sums
		// are divided by count with integer division.
		return Color.argb(useAverageAlpha && alphaCount != 0 ? alphaSum / alphaCount : 255, redSum / count, greenSum / count, blueSum / count);
	}

	public static final <T> Object resultWithHandler(final Object o, final hc.l_2<? super Throwable, yb.j_2> onCancellation) {
		// Without an exception in o, o passes through, wrapped in a c1_2 with onCancellation when
		// one is given. With an exception, that exception is returned inside a z0_2 with false.
		final Throwable exception = yb.f_2.a(o);
		if (exception == null) {
			Object result = o;
			if (onCancellation != null) {
				result = new c1_2(o, onCancellation);
			}
			return result;
		}
		return new z0_2(exception, false);
	}

	public static final String continuationToString(final ac.d_2<?> continuation) {
		String description;
		if (continuation instanceof d.m_2) {
			description = continuation.toString();
		}
		else {
			Object result;
			try {
				// Building the text can throw from the continuation's own toString; that failure
				// is captured, and the class name with the identity hash is used instead.
				result = continuation + "@" + Integer.toHexString(System.identityHashCode(continuation));
			}
			catch (Throwable e) {
				result = t9.p_2.e(e);
			}
			description = (String) (yb.f_2.a(result) != null
					? continuation.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(continuation)) : result);
		}
		return description;
	}

	public static final String getSystemProperty(final String name) {
		int systemPropsMarker = d.l_2.a;
		try {
			// Null is returned both for an unset property and when a security manager forbids the
			// read.
			return System.getProperty(name);
		}
		catch (SecurityException ex) {
			return null;
		}
	}

	public static final List<View> getChildren(final ViewGroup viewGroup) {
		final mc.a_2 range = yb.h_2.j(0, viewGroup.getChildCount());
		final ArrayList<View> list = new ArrayList<View>(zb.g_2.k(range, 10));
		final Iterator iterator = range.iterator();
		while (((mc.b_2)iterator).d) {
			list.add(viewGroup.getChildAt(((zb.p_2)iterator).a()));
		}
		return list;
	}

	public static final List<View> childrenSortedByZIndex(final ViewGroup viewGroup, final boolean ascending) {
		s5.h_2.d(viewGroup, "$this$childrenSortedByZIndex");
		// getZ exists from API 21 on; earlier versions get the children in index order.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			final List<View> children = getChildren(viewGroup);
			if (ascending) {
				return zb.k_2.s(children, new Comparator() {
					@Override
					public final int compare(final Object first, final Object second) {
						final View view = (View) first;
						s5.h_2.c(view, "it");
						final Float value = view.getZ();
						final View other = (View) second;
						s5.h_2.c(other, "it");
						return q9.n0_2.a(value, other.getZ());
					}
				});
			}
			return zb.k_2.s(children, new Comparator() {
				@Override
				public final int compare(final Object first, final Object second) {
					final View view = (View) second;
					s5.h_2.c(view, "it");
					final Float value = view.getZ();
					final View other = (View) first;
					s5.h_2.c(other, "it");
					return q9.n0_2.a(value, other.getZ());
				}
			});
		}
		else {
			return getChildren(viewGroup);
		}
	}

	public static final void handleCoroutineException(final ac.f_2 context, Throwable t) {
		final CoroutineExceptionHandler.a_2 key = CoroutineExceptionHandler.a_2.a;
		try {
			// A handler found in the context takes the throwable, and nothing else runs.
			final CoroutineExceptionHandler coroutineExceptionHandler = context.get(key);
			if (coroutineExceptionHandler != null) {
				coroutineExceptionHandler.a(context, t);
				return;
			}
		}
		catch (Throwable e) {
			// If the lookup or the handling throws something other than t, that failure is
			// wrapped, t is attached to it by t9.p_2.a, and it goes to a.f_2.a in place of t.
			if (t != e) {
				final RuntimeException wrapped = new RuntimeException("Exception while trying to handle coroutine exception", e);
				t9.p_2.a(wrapped, t);
				t = wrapped;
			}
			a.f_2.a(context, t);
			return;
		}
		a.f_2.a(context, t);
	}

	public static final void setDrawableTint(final Drawable drawable, final int color) {
		// Drawable.setTint exists from API 21 on; older versions go through l3.a_2.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			drawable.setTint(color);
		}
		else {
			l3.a_2.h(l3.a_2.l(drawable), color);
		}
	}

	public static final void drawDim(final x1.i_2 target, final Canvas canvas) {
		s5.h_2.d(target, "$this$drawDim");
		final Number dimAmount = b.f_2.b(target.c);
		// A null amount draws nothing; otherwise the canvas is filled black with the alpha
		// truncated to int, so 127.9 gives 127.
		if (dimAmount != null) {
			canvas.drawARGB((int)dimAmount.floatValue(), 0, 0, 0);
		}
	}

	public static final boolean isSuccessful(final y.d_2 response) {
		final int code = response.a;
		return 200 <= code && 299 >= code;
	}

	public static boolean bundlesPageEqual(final Bundle bundle, final Bundle bundle2) {
		// Only the PAGE and PAGE_SIZE extras are compared, with -1 standing for absent, so a
		// bundle holding -1 matches one without the key.
		boolean b = true;
		if (bundle == bundle2) {
			return true;
		}
		// A null bundle equals the other only when that one has neither extra set; PAGE 0, for
		// example, makes them differ.
		if (bundle == null) {
			if (bundle2.getInt("android.media.browse.extra.PAGE", -1) != -1 || bundle2.getInt("android.media.browse.extra.PAGE_SIZE", -1) != -1) {
				b = false;
			}
			return b;
		}
		if (bundle2 == null) {
			if (bundle.getInt("android.media.browse.extra.PAGE", -1) != -1 || bundle.getInt("android.media.browse.extra.PAGE_SIZE", -1) != -1) {
				b = false;
			}
			return b;
		}
		return bundle.getInt("android.media.browse.extra.PAGE", -1) == bundle2.getInt("android.media.browse.extra.PAGE", -1) && bundle.getInt("android.media.browse.extra.PAGE_SIZE", -1) == bundle2.getInt("android.media.browse.extra.PAGE_SIZE", -1) && b;
	}
}
