/*
 * Makes an image view square by replacing its measured width with its measured height after the
 * normal measure pass.
 */
package com.calviria.abchamp.app.action.libs;

import android.content.Context;
import android.util.AttributeSet;

/** 
 * 1、SquareImageView类是自定义的一个继承自View的类
 * 2、目的：复写onMeasure()方法
 * 
 * 为什么要复写该方法呢？
 * - View的方法就是measure()组件显示前，由系统自动调用而执行的一个方法，该方法就是用来测量组件的宽高。
 * - 重写的onMeasure()方法可以定制View的大小，比如可以让View宽高一致(即正方形)
 * - 例：当应用需要一个正方形的ImageView时，只需要写一个类继承ImageView，重写其onMeasure()方法。这样此ImageView既可以在布局中使用，也可以用在代码中动态添加。
 */
public class SquareImageView extends androidx.appcompat.widget.AppCompatImageView
{
	public SquareImageView( Context context ){
		super( context );
	}
	public SquareImageView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	public SquareImageView( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}
	/** 
	 * 3、onMeasure()作用：测量组件的宽高。传入的参数是由父组件传入的对子组件的宽高的约束情况（宽度，高度）。
	 * 	  说明：MeasureSpec是一个32位的int值，其中高2位为测绘模式的标志，低30位为测量尺寸的大小。测绘模式主要有三种，如下：
	 * 		1.UNSPECIFIED:父组件不对子组件施加任何束缚，子组件可以得到任意想要大小；
	 *		2.EXACTLY:父组件决定子组件的确切大小，子组件将被限定在给定的边界里而忽略它本身大小；
	 *		3.AT_MOST:子组件可以根据自己想要的大小来决定尺寸，但是不能超过父组件给定的大小。
	 */
	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		//4、先由父类完成测量
		super.onMeasure( widthMeasureSpec, heightMeasureSpec );
		// The parent's width constraint is dropped, e.g. a 200x80 measurement becomes 80x80.
		int height = getMeasuredHeight();
		// 以测得的高度作为宽高，保存为正方形
		this.setMeasuredDimension( height, height );
	}
}
