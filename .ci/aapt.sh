# Unzips the AAR dependencies, puts their classes on the classpath and links all resources into
# target/resources.ap_ with R classes in target/generated-sources/r (called by the pom).
set -e
ov=""; pk=""
mkdir -p target/classes target/generated-sources/r target/flat
for a in target/aar/*.aar; do
  n=${a%.aar}; rm -rf $n; mkdir $n; unzip -q -d $n $a
  [ -f $n/classes.jar ] && unzip -q -o -d target/classes $n/classes.jar
  if [ -d $n/res ] && [ -n "$(ls $n/res)" ]; then aapt2 compile --dir $n/res -o target/flat/$(basename $n).zip; ov="$ov -R target/flat/$(basename $n).zip"; fi
  [ -s $n/R.txt ] && pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $n/AndroidManifest.xml)"
done
aapt2 compile --dir src/main/res -o target/flat/app.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  --java target/generated-sources/r --auto-add-overlay --stable-ids src/main/res-ids.txt \
  --extra-packages ${pk#:} -A src/main/assets -o target/resources.ap_ $ov target/flat/app.zip
