#!/bin/sh
# Makes a local stand-in for the project's git origin in the folder $1 (default: run): a bare
# repository origin.git holding a small Maven project at 1.0-SNAPSHOT with the release tag demo-0.9,
# a branch feature that builds and a branch broken that does not, and its clone repository.
set -e
dir=$(mkdir -p "${1:-run}" && cd "${1:-run}" && pwd)
rm -rf "$dir/origin.git" "$dir/repository" "$dir/seed"
git init -q --bare "$dir/origin.git"
git init -q -b master "$dir/seed"
cd "$dir/seed"
git config user.name Blacksmith && git config user.email blacksmith@localhost
git remote add origin "$dir/origin.git"
mkdir -p src/main/java/demo
cat > pom.xml <<POM
<project xmlns="http://maven.apache.org/POM/4.0.0">
    <modelVersion>4.0.0</modelVersion>
    <groupId>org.example</groupId>
    <artifactId>demo</artifactId>
    <version>1.0-SNAPSHOT</version>
    <properties>
        <maven.compiler.source>17</maven.compiler.source>
        <maven.compiler.target>17</maven.compiler.target>
        <project.build.sourceEncoding>UTF-8</project.build.sourceEncoding>
    </properties>
    <scm>
        <developerConnection>scm:git:file://$dir/origin.git</developerConnection>
        <tag>HEAD</tag>
    </scm>
    <build>
        <plugins>
            <plugin>
                <artifactId>maven-release-plugin</artifactId>
                <version>3.1.1</version>
            </plugin>
        </plugins>
    </build>
</project>
POM
echo 'package demo; public class Demo { }' > src/main/java/demo/Demo.java
git add . && git commit -q -m "Demo project" && git tag demo-0.9
echo 'package demo; public class Tool { }' > src/main/java/demo/Tool.java
git add . && git commit -q -m "Add a tool"
git push -q origin master --tags
git checkout -q -b feature
echo 'package demo; public class Feature { }' > src/main/java/demo/Feature.java
git add . && git commit -q -m "Add a feature" && git push -q origin feature
git checkout -q -b broken master
echo 'package demo; public class Broken { int x = "text"; }' > src/main/java/demo/Broken.java
git add . && git commit -q -m "Break the build" && git push -q origin broken
git clone -q -b master "$dir/origin.git" "$dir/repository"
cd "$dir/repository" && git config user.name Blacksmith && git config user.email blacksmith@localhost
