#!/bin/bash
# Run by pom.xml: fetch AARs (flat list, no transitives), unpack their classes, build R classes + res.apk (aapt) for Robolectric.
set -e; cd "$(dirname "$0")"; T=$PWD/target/aar; H=$(cat aar.sh src/main/AndroidManifest.xml $(find src/main/res -type f | sort) | md5sum)
[ "$(cat $T/ok 2>/dev/null)" = "$H" ] && exit 0; rm -rf $T target/classes target/test-classes; mkdir -p $T/gen target/test-classes/com/android/tools
A=androidx; C=$A.compose; V=1.7.6; L=$A.lifecycle:lifecycle; J=:jar
M=($A.activity:activity{,-compose,-ktx}:1.9.3 $A.annotation:annotation-experimental:1.4.1 $A.appcompat:appcompat-resources:1.6.1
$A.arch.core:core-runtime:2.2.0 $A.autofill:autofill:1.0.0 $C.animation:animation{,-core}-android:$V $C.foundation:foundation{,-layout}-android:$V
$C.runtime:runtime{,-saveable}-android:$V $C.ui:ui{,-geometry,-graphics,-text,-unit,-util}-android:$V $A.core:core:1.13.1 $A.core:core-ktx:1.13.0
$A.customview:customview-poolingcontainer:1.0.0 $A.emoji2:emoji2:1.3.0 $A.exifinterface:exifinterface:1.3.7 $A.graphics:graphics-path:1.0.1
$A.interpolator:interpolator:1.0.0 $L-{livedata-core,viewmodel,viewmodel-ktx,viewmodel-savedstate}:2.6.1 $L-process:2.4.1
$L-runtime{,-compose,-ktx}-android:2.8.3 $A.media3:media3-{common,container,database,datasource,decoder,exoplayer,extractor}:1.4.1
$A.profileinstaller:profileinstaller:1.3.1 $A.savedstate:savedstate{,-ktx}:1.2.1 $A.startup:startup-runtime:1.1.1 $A.tracing:tracing:1.0.0
$A.vectordrawable:vectordrawable{,-animated}:1.1.0 $A.versionedparcelable:versionedparcelable:1.1.1 io.coil-kt:coil{,-base,-compose,-compose-base}:2.7.0
com.google.accompanist:accompanist-drawablepainter:0.32.0 $A.annotation:annotation-jvm:1.8.1$J $A.arch.core:core-common:2.2.0$J
$A.collection:collection-jvm:1.4.4$J $A.concurrent:concurrent-futures:1.1.0$J $L-common-jvm:2.8.3$J)
X=($C.ui:ui-test{,-junit4}-android:$V $A.test:{annotation:1.0.1,core:1.5.0,monitor:1.8.0,runner:1.5.0} $A.test.ext:junit:1.1.5
$A.test.espresso:espresso-{core:3.5.0,idling-resource:3.7.0} $A.test.services:storage:1.4.2 com.squareup:javawriter:2.1.1$J
javax.inject:javax.inject:1$J org.hamcrest:hamcrest-library:1.3$J)
{ echo "<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>"
for c in ${M[@]} ${X[@]}; do IFS=: read g a v t <<< "$c"; echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${t:-aar}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"; done
echo "</dependencies></project>"; } > $T/pom.xml
"$1/bin/mvn" -q -B -f $T/pom.xml -Dmaven.repo.local="$2" dependency:copy-dependencies -DoutputDirectory=$T -Dmdep.prependGroupId
u() { d=$1; shift; for c; do IFS=: read g a v t <<< "$c"; f=$T/$g.$a-$v.${t:-aar}; if [ "$t" ]; then unzip -qo $f -d $d; else unzip -qo $f -d $T/$g.$a
 for j in $T/$g.$a/classes.jar $T/$g.$a/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $d; done; fi; done; }
u target/classes ${M[@]}; u target/test-classes ${X[@]}
S=; P=; for d in $T/*/; do [ -s $d/R.txt ] || continue; P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml); [ -d $d/res ] && S="$S -S $d/res"; done
sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' -e '/"android:lStar"/d' $T/*/res/values*/*.xml
sed "s#</application>#<activity android:name=\"androidx.activity.ComponentActivity\"/></application>#" src/main/AndroidManifest.xml > $T/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M $T/AndroidManifest.xml -S src/main/res $S -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -J $T/gen -F $T/res.apk
javac -nowarn -d target/classes $(find $T/gen -name '*.java')
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=io.adn.sdk\n' $T/AndroidManifest.xml $T/res.apk > target/test-classes/com/android/tools/test_config.properties
echo "$H" > $T/ok
