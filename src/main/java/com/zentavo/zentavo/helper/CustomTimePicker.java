/*
 * An hours/minutes/seconds picker: one shared minus/plus pair steps whichever count activeBox
 * selects (1 hours, 2 minutes, 3 seconds), and tapping a field's button switches the selection.
 * Each press changes the selected count within its bounds, then setValues redraws all three texts
 * zero-padded and updateButtons greys the minus or plus icon when that count sits at a limit.
 * setText and getText exchange a total minute count split into hours and minutes, while seconds
 * live only in the view. Views are found in onFinishInflate, so the public setters rely on it
 * having run.
 */
package com.zentavo.zentavo.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentavo.zentavo.R;

public class CustomTimePicker extends LinearLayout {
  View btnMinus,btnPlus;
    TextView txtLabelHour,txtLabelMinutes,txtLabelSeconds,txtValueSeconds,txtValueMinutes,txtValueHour;
    ImageView imgMinus,imgPlus;
    int valueHour =0;
    public int valueMinutes =0;
    public int valueSeconds =0;
    /**
     * Selects which count the plus and minus buttons change; starts on minutes.
     */
    public int activeBox=2;
    float interval=1;
    /**
     * Label colours for the selected field and the others, parsed with Color.parseColor on each
     * selection change.
     */
    String selectedColor="#e5a430";
    String deselectedColor="#797979";
  public   CustomTimePicker(Context context){
        super(context);
        initializeViews(context);
    }
    public CustomTimePicker(Context context, AttributeSet attrs){
        super(context, attrs);
        TypedArray a=context.obtainStyledAttributes(attrs,R.styleable.CustaomTimePicker);
        final int N = a.getIndexCount();
        Log.e("Count is",""+N);
        try {
            for (int i = 0; i < N; i++) {
                a.getIndex(i);
            }

        } finally { a.recycle();  }

        initializeViews(context);

    }

    public void setText( String inputValue){
        if(inputValue==null){
            inputValue="";
        }


        // Input is a minute count, possibly with decimals, which the int cast truncates, e.g.
        // "135" gives 2 hours 15 minutes and "90.7" gives 1 hour 30 minutes; seconds keep their
        // old value, and non-numeric text makes parseFloat throw.
        int value=(int)Float.parseFloat((inputValue.isEmpty())?"0":inputValue);
        int remainder= value%60;
        int hour= value/60;
        valueHour =hour;
        valueMinutes =remainder;
        setValues();
        updateButtons();
    }

    private void initializeViews(Context context) {
             LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_custom_timepicker, this);


    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        btnPlus=findViewById(R.id.btnPlus);
        btnMinus=findViewById(R.id.btnMinus);

        txtValueHour=(TextView)findViewById(R.id.txtValueHour);
        txtValueMinutes=(TextView)findViewById(R.id.txtValueMinutes);
        txtValueSeconds=(TextView)findViewById(R.id.txtValueSeconds);


        txtLabelHour=(TextView)findViewById(R.id.txtLabelHour);
        txtLabelMinutes=(TextView)findViewById(R.id.txtLabelMinutes);
        txtLabelSeconds=(TextView)findViewById(R.id.txtLabelSeconds);


        imgMinus=(ImageView)findViewById(R.id.imgMinus);
        imgPlus=(ImageView)findViewById(R.id.imgPlus);
        // Labels, texts and icons are set from the initial state before any listener is attached.
        setActiveBox();
        setValues();
        updateButtons();




        btnPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Bounds are inclusive: hours stop at 24 and minutes and seconds at 60, the same
                // limits updateButtons uses to grey the plus icon.
                if(activeBox==1 &&  valueHour <24){
                    valueHour++;
                }

                if(activeBox==2 &&  valueMinutes <60){
                    valueMinutes++;
                }


                if(activeBox==3 &&  valueSeconds <60){
                    valueSeconds++;
                }



                setValues();
                updateButtons();

            }
        });

        btnPlus.setOnTouchListener(new RepeatListener(400, 100, new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(activeBox==1 &&  valueHour <24){
                    valueHour++;
                }

                if(activeBox==2 &&  valueMinutes <60){
                    valueMinutes++;
                }


                if(activeBox==3 &&  valueSeconds <60){
                    valueSeconds++;
                }


                setValues();
                updateButtons();

            }
        }));


        btnMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each count stops at zero, so none goes negative through the buttons.
                if(activeBox==1 &&  valueHour >0){
                    valueHour--;
                }

                if(activeBox==2 &&  valueMinutes >0){
                    valueMinutes--;
                }


                if(activeBox==3 &&  valueSeconds >0){
                    valueSeconds--;
                }

                setValues();
                updateButtons();
            }
        });

        btnMinus.setOnTouchListener(new RepeatListener(400, 100, new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(activeBox==1 &&  valueHour >0){
                    valueHour--;
                }

                if(activeBox==2 &&  valueMinutes >0){
                    valueMinutes--;
                }


                if(activeBox==3 &&  valueSeconds >0){
                    valueSeconds--;
                }


                setValues();
                updateButtons();
            }
        }));


        View btnHours=findViewById(R.id.btnHours);
        View btnMinutes=findViewById(R.id.btnMinutes);
        View btnSeconds=findViewById(R.id.btnSeconds);
        // Switching fields recolours the labels; setActiveBox does not touch the icons.
        btnHours.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activeBox=1;
                setActiveBox();
            }
        });



        btnMinutes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activeBox=2;
                setActiveBox();

            }
        });

        btnSeconds.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activeBox=3;
                setActiveBox();
            }
        });




    }

    public void setActiveBox(){



        // Every label is reset to the deselected colour first, so one is highlighted when
        // activeBox is 1, 2 or 3 and none otherwise.
        txtLabelHour.setTextColor(Color.parseColor(deselectedColor));
        txtLabelMinutes.setTextColor(Color.parseColor(deselectedColor));
        txtLabelSeconds.setTextColor(Color.parseColor(deselectedColor));

        if(activeBox==1){
            txtLabelHour.setTextColor(Color.parseColor(selectedColor));
        }

        if(activeBox==2){
            txtLabelMinutes.setTextColor(Color.parseColor(selectedColor));
        }

        if(activeBox==3){
            txtLabelSeconds.setTextColor(Color.parseColor(selectedColor));
        }




    }

    public void setValues(){

        // All three fields are redrawn regardless of which one changed.
        txtValueHour.setText(""+twoDigit(valueHour));
        txtValueMinutes.setText(""+twoDigit(valueMinutes));
        txtValueSeconds.setText(""+twoDigit(valueSeconds));



    }

    // Cuts the decimal part of text to the given number of digits, padding with zeros
    public String rTrim(String text,int digit){
        String output;
        // Splits on the literal dot; with digit 2, "4.5" becomes "4.50" and "4.567" becomes
        // "4.56", and with digit 0 only the integer part is kept.
        String[] textarr= text.split("\\.");
        Log.e("Tesxt is",text+" Len "+textarr.length);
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
           output="0";
        }
        return output;
    }



    // Rounds half up to c decimal places
    public float setRound(float d,int c){
      // Half a unit of the last kept place is added before the int cast truncates, e.g. c=0: 2.5
      // gives 3.0 and 2.4 gives 2.0; for c above 2 nothing is added, so it only truncates.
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

   public String twoDigit(int valueData){
        // Pads single-digit numbers with a leading zero, e.g. 5 becomes "05" while 12 and 24 stay
        // as they are.
        String valdata=valueData+"";
        if(valdata.length()==1){
            valdata="0"+valdata;
        }

        return valdata;
   }

    public String getText(){
        // Seconds are not counted; e.g. 2 hours 15 minutes returns "135", the same form setText
        // accepts.
        int totalMinutes= ((valueHour *60)+valueMinutes);
        return ""+totalMinutes;
    }

    public void updateButtons(){

        // Only the selected count's limits decide the icons: minus greys at zero, and plus greys
        // at 24 for hours or 60 for minutes and seconds.
        if(activeBox==1){

          if(valueHour ==0){
              imgMinus.setImageDrawable(getResources().getDrawable(R.drawable.ic_minus_grey));
          }else{
              imgMinus.setImageDrawable(getResources().getDrawable(R.drawable.ic_minus_blue));
          }



            if(valueHour ==24){
                imgPlus.setImageDrawable(getResources().getDrawable(R.drawable.ic_plus_grey));
            }else{
                imgPlus.setImageDrawable(getResources().getDrawable(R.drawable.ic_plus_blue));
            }

        }


        if(activeBox==2){

            if(valueMinutes ==0){
                imgMinus.setImageDrawable(getResources().getDrawable(R.drawable.ic_minus_grey));
            }else{
                imgMinus.setImageDrawable(getResources().getDrawable(R.drawable.ic_minus_blue));
            }



            if(valueMinutes ==60){
                imgPlus.setImageDrawable(getResources().getDrawable(R.drawable.ic_plus_grey));
            }else{
                imgPlus.setImageDrawable(getResources().getDrawable(R.drawable.ic_plus_blue));
            }

        }



        if(activeBox==3){

            if(valueSeconds ==0){
                imgMinus.setImageDrawable(getResources().getDrawable(R.drawable.ic_minus_grey));
            }else{
                imgMinus.setImageDrawable(getResources().getDrawable(R.drawable.ic_minus_blue));
            }



            if(valueSeconds ==60){
                imgPlus.setImageDrawable(getResources().getDrawable(R.drawable.ic_plus_grey));
            }else{
                imgPlus.setImageDrawable(getResources().getDrawable(R.drawable.ic_plus_blue));
            }

        }




    }



}
