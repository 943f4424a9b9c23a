package de.taltero.taltero;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * Builds either a letter word search (type 16) or an image grid (types 17 and 18); tiles are
 * indexed row by row, index = row*size + column.
 */
public class wordPuzzle {
    public String mat;
    public int size;
    public ArrayList<String> answers;
    public String[] images;
    public ArrayList<Integer> goodpositions;
    private String folder;
    private int gametype;
    private int level;
    private ArrayList<Integer> numbers;// Werte in der Matrix entsprechend der Anzahl der Bilder
    private ArrayList<String> strokes;


    public String createPuzzle(String[] input, int typ, int lvl, Context context) {//erstellt Puzzle aus übergebenen Begriffen
        Random rand = new Random();
        this.level = lvl;
        if (level < 2) {
            level = 2;               //Level festlegen
        }
        // nextInt(1) returns only 0, so size is level+3 and at least 5.
        this.size = level+3+rand.nextInt(1);//Größe des Puzzles in Anzahl Kacheln pro Zeile/Spalte
        mat = "";//String für Matrix Inhalt
        gametype=typ;
        Log.e("level", "" + lvl);


        switch(gametype){
            case 16:
                int i;
                boolean ok;
                // Grows the grid one step at a time until at least four input words fit into one
                // row, or all of them when there are fewer.
                do {
                    ok=true;
                    i=0;//alle 4 Worte müssen in Matrix passen
                    int ii;
                    for(ii=0;ii<input.length;ii++){
                        if(input[ii].length()<=size) i++;
                    }
                    if(i<4 && i<input.length){ size++; ok=false;} //wenn nicht Puzzle größer machen
                }while(!ok);

                String abc="ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZ";

                // The pool is doubled until it holds at least size*size letters, so the draws
                // below can never empty it.
                while(abc.length()<size*size){
                    abc+=abc;
                }

                for(i=0;i<size*size;i++){
                    char t= abc.charAt(rand.nextInt(abc.length()));
                    // Removing the drawn letter from the pool means draws are without replacement:
                    // with size 5 the pool of 52 gives each letter at most twice.
                    abc=abc.replaceFirst(String.format("%s", t),"");
                    mat+=t;
                }
                // This ends because the loop above ensured that some words fit into a row.
                String word =  input[rand.nextInt(input.length)];
                while(word.length()>size){
                    word=input[rand.nextInt(input.length)];
                }
                // Must run before checkWords, which searches the strokes that addWord builds.
                addWord(word.toUpperCase());    //ersetzt abschnitt des Folgenden String zufällig mit Wort
                checkWords(word,input);
                break;
            case 17:// baue Puzzle aus Bildern
            case 18:
                //wähle Bildverzeichnis nachdem Suchbegriff benannt:
                folder=String.format("mat/%s",input[0].toLowerCase()); //Verzeichnis benennen
                images=BitmapCategory.listAssets(folder,context);      //Bilderlist einlesen
                if(images==null){                                      //wenn nicht vorhanden Standardverzeichnis nutzen
                    folder=String.format("mat/%s","farbe");
                    images=BitmapCategory.listAssets(folder,context);
                }
                if(images==null){//wenn immer noch keine Bilder vorhanden nehme Standard Bilder
                    images="math_tuerkis.png,math_rot.png,math_rosa.png,math_orange.png,math_pink.png,math_lila.png,math_gruen.png,math_gelb.png,math_braun.png,math_blau.png".split(",");
                }
                initMatrix();
                break;
        }
        return mat;
    }
    private void initMatrix() {
        final int total=size*size; //Gesamtheit der Kacheln berechnen
        final int images_count=images.length;

        Random rand = new Random();
        numbers = new ArrayList<>(total);
        ArrayList<Integer> images_min = new ArrayList<>(images_count); //Anzahl je Bildtyp
        ArrayList<Integer> mat_val = new ArrayList<>(total);
        int good = rand.nextInt(images_count);// good ist Bild ID der guten positionen

        // Example: size 5 and 10 images gives ceil(25/10)=3 plus 2..6, so 5 to 9 good tiles.
        final int min_count=(int) Math.ceil((double)total / images_count)+2+rand.nextInt(5);//Mindestanzahl der guten position +(2...6 mehr)
        Log.e("good", "" + good);
        Log.e("mx", "" + min_count);

        int i;
        for(i=0;i<images_count;i++){// minimum und Anzahl der Bildtypen
            images_min.add(0);
        }
        for(i=0;i<min_count;i++){// Matrix mit guten Bildern füllen
            mat_val.add(good);
            images_min.set(good, images_min.get(good) + 1);
        }

        // mat(gute bilder) mit rest bildern füllen zufällig, jeweils seltener als gute bilder
        while (mat_val.size() < total) {
            int id=rand.nextInt(images_count);
            if (id != good) {
                int g = images_min.get(id);
                // Other images stay below min_count, so the good image is always the most
                // frequent.
                if(g+1<min_count) {
                    images_min.set(id,g+1);
                    mat_val.add(id); //füge Id des Bildtyps ein
                }
            }
        }

        // Matrix vermischen
        for (int ii = 0; ii < 2; ii++) {
            int y;
            for (y = 0; y < total; y++) {
                int rd = rand.nextInt(total);
                int mm = mat_val.get(y);
                mat_val.remove(y);
                mat_val.add(rd, mm);
            }
        }

        for(i=0;i<total;i++){
            numbers.add(mat_val.get(i));
        }
        Log.e("mat",numbers.toString());
        Log.e("minmax",images_min.toString());

        //goodpositionen merken
        goodpositions=new ArrayList<>(total);
        for(i=0;i<total;i++){
            if(numbers.get(i)==good){
                goodpositions.add(i);
            }
        }

        //Ziehe 4 zufällige Bilder für Wahlmöglichkeiten
        answers=new ArrayList<>(4);
        // The correct image is always the first entry of answers.
        answers.add(folder+ "/" + images[good]);

        ArrayList<Integer> blocked=new ArrayList<>(4);//schon gewählte Integerwerte
        blocked.add(good);
        while(answers.size()<4) {
            int r=rand.nextInt(images_count);
            // Only images that actually occur in the grid are offered, and no image twice.
            if (!blocked.contains(r) && images_min.get(r) > 0) {
                answers.add(folder + "/" + images[r]);
                blocked.add(r);
            }
        }
    }
    private void addWord(final String word){//Zeichnet Suchbegriff in Matrix
        final int wlen=word.length();
        Random rand = new Random();
        goodpositions=new ArrayList<>(word.length());
        strokes=new ArrayList<>(size*6);
        String rev_word;
        if(rand.nextInt(2)==1) {   //Wort eventuell 50/50 spiegeln
            rev_word = "";
            for (int i = 0; i < wlen; i++) {
                rev_word = word.charAt(i) + rev_word;
            }
            Log.e("Revers",rev_word);
        } else {
            rev_word=word;
        }

        // typ is 1 to 5, so a row is chosen 2 times in 5, and a column or either diagonal 1 time
        // in 5.
        final int typ=rand.nextInt(5)+1;
        final char[] m=mat.toCharArray();

        switch(typ){
            case 1:    // ==>
            case 5:
                {    //Zeile normal lesbar
                    int row=rand.nextInt(size); //welche Zeile nutzen
                    int d0=0;
                    if(size>wlen) {
                        d0 = rand.nextInt(size - wlen);
                    }
                    int p = (row * size) + d0;    //Start+ start offset
                    for (int i = 0; i < wlen; i++) {
                        m[p] = rev_word.charAt(i);     //Char hinzufügen
                        goodpositions.add(p);
                        p++;    //nechster Char ein rechts
                    }
                }
                break;
            case 2:      //normal lesbar von oben nach unten
            case 6:
                {//Spalte normal lesbar
                    int col=rand.nextInt(size-1); //welche Spalte nutzen
                    int p=col;
                    if(size>wlen) {
                        p += rand.nextInt(size - wlen);
                    }
                    for(int i=0;i<wlen;i++){
                        m[p]= rev_word.charAt(i);     //Char hinzufügen
                        goodpositions.add(p);
                        p+=size;    //nechster Char eine Zeile nach unten
                    }
                    break;
                }
            case 3:   // von obenlinks nach untenrechts
                {
                    int d0=0;
                    int d1=0;
                    int p0=0;
                    if(size>wlen) {
                        d0 = rand.nextInt(size - wlen);
                        d1 = rand.nextInt(size - d0 - wlen);
                    }
                    if(rand.nextInt(1)==1) p0=(d0*size)+1;// eine position nach versetzen,um zu Variieren
                    else p0=d0;
                    p0+=d1*(size+1);//Position im Array
                    int i;
                    for(i=0;i<wlen;i++){
                        m[p0]= rev_word.charAt(i);     //Char hinzufügen
                        goodpositions.add(p0);
                        p0+=size+1;
                    }
                }
                break;
            case 4:
                {//von obenrechts nach untenlinks
                    int d0;
                    int d1=0;
                    int p0=size-1;      //Offset berechnen
                    if(size>wlen) {
                        d0 = rand.nextInt(size - wlen);               //Diagonalendistanz
                        d1 = rand.nextInt(size - d0 - wlen);
                        p0=(size-d0)+(d1*(size-1))-1;//Position im Array
                    }

                    int i;
                    for(i=0;i<wlen;i++){
                        m[p0]= rev_word.charAt(i);    // Char hinzufügen
                        goodpositions.add(p0);
                        p0=p0+size-1;//nechster Char eine Zeile nach unten
                    }
                }
                break;
        }

        Log.e("word:",word);
        Log.e("typ:",""+typ);
        // mat is rebuilt from m so that it holds the placed word.
        mat="";
        //stroke alle vertikalen,horizontalen und Diagonalen einlesen
        int i=0;
        for(int t=0;t< size;t++) {
            String s = "";
            for (int i2 = 0; i2 < size; i2++) {//normal lesbar  [ 1 2 3 ;   ⇒
                s = s + m[i];
                mat= mat + m[i];
                i++;
            }
            strokes.add(s);
        }
        for(int t=0;t<size;t++) {
            int it = t;
            String s = "";
            for (int i2 = 0; i2 < size; i2++) {
                s = s + m[it];
                it += size;
            }
            strokes.add(s);
        }
        // Top-left to bottom-right diagonals starting in the top row at column t, of length
        // size-t.
        for(int t=0;t<size-2;t++) {
            int it = t;
            String s = "";
            for (int i2 = 0; i2 < size-t; i2++) {
                s = s + m[it];
                it = it + size + 1;
            }
            strokes.add(s);
        }
        // The same direction starting in the left column at row t-1, of length size-t+1.
        for(int t=2;t<size-1;t++) {//diagonalen ab der linken Spalte

            int it=(t-1)*size;
            String s="";
            for(int i2=0;i2<size-t+1;i2++){
                s=s+m[it];
                it=it+size+1;
            }

            strokes.add(s);
        }
        // Top-right to bottom-left diagonals starting in the top row at column t, of length t.
        for(int t=size-1;t>3;t--) {//diagonalen von size-1 bis 4
            int it=t;
            String s="";
            for(int i2=0;i2<size-(size-t);i2++){
                s=s+m[it];
                it=it+size-1;//+diagonaldistance
            }
            strokes.add(s);
        }
        // The same direction starting in the right column at row t-1 (index size*t-1).
        for(int t=2;t<size-1;t++) {
            int it=size*t-1;
            String s="";
            for(int i2=0;i2<size-t+1;i2++){
                s=s+m[it];
                it=it+size-1;
            }
            strokes.add(s);
        }
        Log.e("goodpositions:",goodpositions.toString());
        Log.e("strokes:",strokes.toString());
    }

    /**
     * Collects the placed word plus up to three other words that occur neither forwards nor
     * reversed in any stroke, so only the placed word can be found in the grid.
     */
    private void checkWords(String word,String[] input) {//prüft wortsuchpuzzle auf lösbarkeit
        ArrayList<String> input_list=new ArrayList<String>(Arrays.asList(input));
        // remove(Object) drops only the first equal entry.
        input_list.remove(word);
        answers=new ArrayList<>(4);  //liste für 4 möglichkeiten
        answers.add(word);
        Random rnd=new Random();
        // Makes at most input.length draws, so answers can end up with fewer than four entries;
        // drawing stops when every other word has been dropped.
        for(int i=0;i<input.length;i++){
            if( answers.size() < 4 && !input_list.isEmpty()) {
                int rp=rnd.nextInt(input_list.size());
                String input_word = input_list.get(rp);
                // Words shorter than 3 letters or longer than a row are dropped from the list and
                // never offered.
                if (input_word.length() <= size && input_word.length()>=3) {
                    String re = "";
                    for (int i2 = 0; i2 < input_word.length(); i2++) {
                        re = input_word.charAt(i2) + re;
                    }
                    boolean found=false;
                    for(int t=0;t<strokes.size();t++){
                        // The strokes hold upper-case letters, so both search forms are compared
                        // in upper case.
                        if(strokes.get(t).contains(input_word.toUpperCase())){
                            Log.e("found",input_word);
                            found=true;
                            break;
                        }
                        if(strokes.get(t).contains(re.toUpperCase())){
                            Log.e("found",re);
                            found=true;
                            break;
                        }
                    }
                    if(!found) {
                        // Removed so that the same word cannot be added twice; words that were
                        // found stay in the list and may be drawn again.
                        input_list.remove(rp);
                        answers.add(input_word);
                    }
                }  else input_list.remove(rp);
            }
        }
        Log.e("answers",answers.toString());
    }


    public Bitmap getMatrixBitmap(Context c, boolean drawgood) {//Matrix Bitmap zeichnen
        // Each tile is 100 px, so the bitmap is size*100 px square.
        int imgsize=100;
        Bitmap bitmap = Bitmap.createBitmap(size * imgsize, size * imgsize, Bitmap.Config.ARGB_8888);

        int gray=c.getResources().getColor(R.color.awdarker);
        int yellow=c.getResources().getColor(R.color.awyellow);
        int white=c.getResources().getColor(R.color.WHITE);
        int black=c.getResources().getColor(R.color.BLACK);

        Canvas canvas = new Canvas(bitmap);
        Paint p=new Paint(Paint.ANTI_ALIAS_FLAG);
        int index=0;

        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                boolean inpos=false;// ist gute Position
                if(drawgood && goodpositions.contains(index)) inpos=true;
                Bitmap bp;
                String fname;
                if(gametype==16) {
                    String s=String.format("%s", mat.charAt(index));
                    bp=BitmapCategory.rectBitmapWithLetter(s,imgsize,imgsize,inpos?black:white,inpos?yellow:gray,c);
                }
                else {
                    int ic =numbers.get(index);
                    fname = folder + "/" + images[ic];
                    bp = BitmapCategory.getFromAsset(fname, c);
                }
                int xx=x*imgsize;
                int yy=y*imgsize;
                // The Paint is reused for every tile, so alpha must be reset before each one.
                p.setAlpha(255);
                // With drawgood set, all tiles that are not good are drawn at half opacity.
                if(drawgood && !goodpositions.contains(index))  p.setAlpha(128);

                // A tile whose bitmap could not be loaded is left transparent.
                if(bp!=null) canvas.drawBitmap(bp, xx, yy, p);
                index++;
            }

        }
        return bitmap;
    }

}
