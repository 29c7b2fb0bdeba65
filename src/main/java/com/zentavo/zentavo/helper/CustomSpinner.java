/*
 * A numeric stepper view: it inflates a layout with a label, a value text and minus/plus buttons,
 * and keeps a float value that each press moves by interval. Every change runs the same steps:
 * round half up to fraction decimals with setRound, format with rTrim, show the text, then parse
 * it back into value so the stored number matches what is displayed. The minus icon turns blue
 * when value is above zero and grey otherwise. Views are looked up in onFinishInflate, so setText
 * and setUnit rely on that having run first.
 */
package com.zentavo.zentavo.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentavo.zentavo.R;

public class CustomSpinner extends LinearLayout {
  View btnMinus,btnPlus;
    TextView txtLabel,txtValue;
    ImageView imgMinus,imgPlus;
    /**
     * Current number; after each update it equals the parsed displayed text, not the raw sum.
     */
    float value=0.0f;
    float interval=1;
    /**
     * Decimal places to round and show; rTrim pads or cuts only for 1 or 2, and any other value
     * keeps just the integer part.
     */
    int fraction=0;
  public   CustomSpinner(Context context){
        super(context);
        initializeViews(context);
    }
    public CustomSpinner(Context context, AttributeSet attrs){
        super(context, attrs);
        // Only attributes actually set in XML are visited, so interval stays 1 and fraction 0
        // unless given; recycle in finally releases the array even if a read throws.
        TypedArray a=context.obtainStyledAttributes(attrs,R.styleable.CustomSpinner);
        int indexCount= a.getIndexCount();
        try {
            for (int i = 0; i < indexCount; i++) {
                int attr = a.getIndex(i);
                if(attr==R.styleable.CustomSpinner_interval)
                interval = a.getFloat(attr,0.5f);
                if(attr==R.styleable.CustomSpinner_fraction)
                fraction = a.getInteger(attr,0);

            }

        } finally { a.recycle();  }

        initializeViews(context);

    }

    private void initializeViews(Context context) {
             LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_custom_spinner, this);


    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        btnPlus=findViewById(R.id.btnPlus);
        btnMinus=findViewById(R.id.btnMinus);
        txtValue=(TextView)findViewById(R.id.txtValue);
        txtLabel=(TextView)findViewById(R.id.txtLabel);
        // The initial text is formatted without rounding, e.g. 0.0 with fraction 0 shows "0".
        String cl= ""+value;
        txtValue.setText(rTrim(""+cl,fraction));
        imgMinus=(ImageView)findViewById(R.id.imgMinus);
        imgPlus=(ImageView)findViewById(R.id.imgPlus);



        btnPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                value=value+interval;
                String cl= ""+setRound(value,fraction);

                 String cl1= rTrim(cl,fraction);
                txtValue.setText(cl1);
                // Re-parsing the formatted text keeps float drift out of later presses, e.g. 1.0 +
                // 0.5 with fraction 1: setRound gives 1.5, rTrim gives "1.5", and value becomes
                // exactly what is shown.
                value=Float.parseFloat(cl1);
                if(value>0){
                    imgMinus.setImageDrawable(getResources().getDrawable(R.drawable.ic_minus_blue));
                }else{
                    imgMinus.setImageDrawable(getResources().getDrawable(R.drawable.ic_minus_grey));
                }




            }
        });

        btnPlus.setOnTouchListener(new RepeatListener(400, 100, new OnClickListener() {
            @Override
            public void onClick(View view) {
                value=value+interval;
                String cl= ""+setRound(value,fraction);

                String cl1= rTrim(cl,fraction);
                txtValue.setText(cl1);
                value=Float.parseFloat(cl1);
                if(value>0){
                    imgMinus.setImageDrawable(getResources().getDrawable(R.drawable.ic_minus_blue));
                }else{
                    imgMinus.setImageDrawable(getResources().getDrawable(R.drawable.ic_minus_grey));
                }


            }
        }));

        btnMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The decrement happens only while value is above zero; the result is still
                // rounded and reformatted so the display stays in sync.
                if(value>0){
                    value=value-interval;
                }

                String cl= ""+setRound(value,fraction);
                String cl1= rTrim(cl,fraction);
                txtValue.setText(cl1);
                value=Float.parseFloat(cl1);

                if(value>0){
                    imgMinus.setImageDrawable(getResources().getDrawable(R.drawable.ic_minus_blue));
                }else{
                    imgMinus.setImageDrawable(getResources().getDrawable(R.drawable.ic_minus_grey));
                }

            }
        });

        btnMinus.setOnTouchListener(new RepeatListener(400, 100, new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(value>0){
                    value=value-interval;
                }

                String cl= ""+setRound(value,fraction);
                String cl1= rTrim(cl,fraction);
                txtValue.setText(cl1);
                value=Float.parseFloat(cl1);

                if(value>0){
                    imgMinus.setImageDrawable(getResources().getDrawable(R.drawable.ic_minus_blue));
                }else{
                    imgMinus.setImageDrawable(getResources().getDrawable(R.drawable.ic_minus_grey));
                }

            }
        }));



    }

    // Cuts the decimal part of text to the given number of digits, padding with zeros
    public String rTrim(String text,int digit){
        String output;
        // Splits on the literal dot; a float string such as "3.0" gives ["3","0"], so textarr[0]
        // is the integer part.
        String[] textarr= text.split("\\.");
        if(textarr.length>0){
         output=textarr[0];

        if(digit>0){


        if(digit==1){
            String leftstr="";
            if(textarr.length>1){
             leftstr=textarr[1].substring(0,1);
                 output=output+"."+leftstr;
            }else{
                output=output+".0";
            }

        }
        if(digit==2){
             String leftstr="";
            if(textarr.length>1){

                // One fractional digit is padded with a zero and longer parts are cut to two with
                // no rounding, e.g. "1.5" becomes "1.50" and "1.256" becomes "1.25".
                if(textarr[1].length()==1){
                    leftstr=textarr[1].substring(0,1);
                }

                if(textarr[1].length()>1){
                    leftstr=textarr[1].substring(0,2);

                }
                Log.e("Left STR",leftstr+"--");

                if(leftstr.length()==1){
                    output=output+"."+leftstr+"0";
                }else {
                    output=output+"."+leftstr;
                }

            }else{
                output=output+".00";
            }
        }
        }
        }else{
           // Reached only when split yields no parts, as for a string made only of dots.
           output="0";
        }
        return output;
    }



    // Rounds half up to c decimal places
    public float setRound(float d,int c){
      // Adds half a unit of the last kept place, then the int cast truncates, e.g. c=0: 2.5
      // becomes 3.0 and 2.4 becomes 2.0; d times 10^c must fit in an int.
      if(c==0){
        d=d+0.5f;
      }else  if(c==1){
          d=d+0.05f;
      }else if(c==2){
          d=d+0.005f;
      }


        int temp=(int)(d*Math.pow(10,c));
        return (float)(((float)temp)/Math.pow(10,c));
    }

    public void setUnit(String unit){
        txtLabel.setText(unit);

    }



    public void setText(String text){

        // Null or empty input counts as zero; other text must parse as a float or parseFloat
        // throws NumberFormatException.
        if(text==null){
            text="0";
        }else if(text.isEmpty()){
            text="0";
        }

        value=Float.parseFloat(text);
        String cl= ""+setRound(value,fraction);
        String cl1= rTrim(cl,fraction);
        txtValue.setText(cl1);
        value=Float.parseFloat(cl1);
        if(value>0){
            imgMinus.setImageDrawable(getResources().getDrawable(R.drawable.ic_minus_blue));
        }else{
            imgMinus.setImageDrawable(getResources().getDrawable(R.drawable.ic_minus_grey));
        }

    }

    public String getText(){
        // Formats without rounding; value is already stored rounded, so this matches the displayed
        // text.
        return rTrim(""+value,fraction);
    }

}
